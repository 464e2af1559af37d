/*
 * Fetches a list of app offers from a server, turns it into Offer objects keyed by package name,
 * and shows at most one of them in a dialog. fetchOffers posts a form body to get-offers.php under
 * the base URL and returns the raw text, or an empty string when anything fails. parseOffers reads
 * the result_data array from that text and marks the offers whose package is installed. showOffers
 * then walks the map and stops at the first offer it makes a dialog decision for. Shared
 * preferences hold the base URL, the show-again choice, and for each package the new_offer value
 * that was last answered.
 */
package com.welrevan.CPUControlLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A utility class for managing offers
 */

class OfferManager {

	/**
	 * Offer data and offer images are both fetched from paths under this base URL. The
	 * "server_url" preference points it elsewhere.
	 */
	private String serverUrl = "https://offers.example/android/";
	private Context context;
	/**
	 * Default shared preferences of the context; read for server_url and the answered markers,
	 * written by both dialog buttons.
	 */
	private SharedPreferences prefs;
	
	/**
	 * The base URL override is read once here, so a later change to server_url does not affect
	 * this instance.
	 */
	OfferManager(Context context){
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		serverUrl = prefs.getString("server_url", serverUrl);
	}
	
	private void openApp(String pkg){
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + pkg));
			context.startActivity(intent);
		}
	}

	/**
	 * Blocking network round trip, so on Android it must run off the main thread; the returned
	 * body has a newline after every line, including the last.
	 */
	String fetchOffers(){
		String result = "";
		try {
			// Construct data
			String serviceUrl = serverUrl + "get-offers.php";
			// The body is a single urlencoded field with an empty value, test=; with doOutput set,
			// the HTTP connection sends it as a POST.
			String data = URLEncoder.encode("test", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
			// Send data
			URL url = new URL(serviceUrl);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
			// Get the response; a failure while reading leaves the result empty
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String response = "";
			String line;
			while ((line = rd.readLine()) != null) {
				response += line + "\n";
			}
			rd.close();
			result = response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Keys are package names, so a later array entry with the same package_name replaces an
	 * earlier one. A JSON error (a missing field, or the empty string from a failed fetch) stops
	 * parsing at that entry but keeps the offers already added, and the installed check below
	 * still runs.
	 */
	HashMap<String, Offer> parseOffers(String result){
		HashMap<String, Offer> offers = new HashMap<String, Offer>();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> applications = pm.getInstalledApplications(0);
		String app_name = "", package_name = "", app_description = "",
				offer_type = "", discount = "", image = "", new_offer = "", message = "";
		// Parse offers and create offer objects
		try {
			// Retrieve results
			JSONObject json = new JSONObject(result);
			JSONArray json_array = json.getJSONArray("result_data");
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject o = json_array.getJSONObject(i);
				app_name = o.getString("app_name");
				package_name = o.getString("package_name");
				app_description = o.getString("app_description");
				offer_type = o.getString("offer");
				discount = o.getString("discount");
				image = o.getString("image");
				new_offer = o.getString("new_offer");
				message = o.getString("message");
				// installed starts false here and is set only by the pass below.
				offers.put(package_name, new Offer(app_name, app_description,
						offer_type, discount, image, new_offer, false, message));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Determine if offers are installed
		for(ApplicationInfo pInfo: applications){
		    for(Map.Entry<String, Offer> offer: offers.entrySet()){
    			if(offer.getKey().equals(pInfo.packageName))
    				offer.getValue().setInstalled(true);
		    }
		}
		
		return offers;
	}
	
	/**
	 * Entries are visited in HashMap iteration order, which is not defined. Offers whose type is
	 * not "1", "2" or "3" are skipped. An installed type 1 or 2 offer, or an installed type 3
	 * offer for one of the four listed packages, returns from the whole method with no dialog. The
	 * first offer that gets past these checks ends the loop, whether or not its dialog is shown.
	 */
	void showOffers(HashMap<String, Offer> offers){

		for(Map.Entry<String, Offer> offer: offers.entrySet()){
			
			String offer_type = offer.getValue().offerType;
			if(!(offer_type.equals("1") || offer_type.equals("2") || offer_type.equals("3")))
				continue;

			String app_name = offer.getValue().name;
			String discount = offer.getValue().discount;
			String image = offer.getValue().image;
			boolean installed = offer.getValue().installed;
			String new_offer = offer.getValue().newOffer;
			String message = offer.getValue().message;
			final String pkg = offer.getKey();
			
			String btn_text = "";
			String title = app_name;
			
			LayoutInflater li = LayoutInflater.from(context);
			// A fresh view is inflated for each visited offer and is attached only when the dialog
			// builder receives it.
			View offer_fields = li.inflate(R.layout.dialog_offer_fields, null);
			
			final TextView offer_text = offer_fields.findViewById(R.id.text_dialog_offer_fields1);
			final CheckBox show_again = offer_fields.findViewById(R.id.check_dialog_offer_fields1);
			ImageView app_image = offer_fields.findViewById(R.id.image_dialog_offer_fields1);
			// The box starts checked, so a button press that leaves it untouched stores
			// show_offers as true.
			show_again.setChecked(true);
			
			// The image is loaded from the base URL plus images/ plus the image field plus .png;
			// for example, image "cpu" gives <base>images/cpu.png. The load starts before it is
			// known whether a dialog will be shown.
			new BitmapLoadTask(context, app_image, true).execute(new String[]{serverUrl +"images/" + image +".png"});
			
			// Default label; only an installed type 3 offer switches it to the open label.
			btn_text = context.getString(R.string.install);
			
			// Choose offer based on specified offer type
			switch(offer_type){
				case "1":
					// return rather than continue: an installed offer of this type ends the
					// method, so later offers are not considered.
					if(installed)
						return;
					title = context.getString(R.string.limited_offer);
					offer_text.setText(context.getString(R.string.limited_offer_msg, app_name, discount));
					break;
				case "2":
					if(installed)
						return;
					offer_text.setText(context.getString(R.string.offer_msg, app_name));
					break;
				case "3":
					// For these four packages an installed type 3 offer also ends the method; for
					// any other installed package the dialog still shows, and its button opens the
					// app.
					if(installed && (pkg.equals("com.welrevan.RAMOptimization") || pkg.equals("com.welrevan.RootCleaner") ||
							pkg.equals("com.welrevan.CPUControl") || pkg.equals("com.welrevan.SystemControlPro")))
						return;
					if(installed)
						btn_text = context.getString(R.string.open);
					// Type 3 shows the server's message text as is, while types 1 and 2 fill
					// format strings with the app name and discount.
					offer_text.setText(message);
					break;
			}
			
			// Check if user had already been shown the newest offer
			if(prefs.getString(pkg + "_new_offer", "0").equals(new_offer))
				break;

			// Show dialog alerting user to offer data defined above
			if(context != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Not cancelable, so the dialog closes only through one of its two buttons, and
				// each of them records the answer.
				builder.setCancelable(false);
				builder.setTitle(title);
				builder.setView(offer_fields);
				builder.setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Both buttons store the checkbox state and mark the current new_offer as
						// answered for this package; only this one then launches the app or its
						// store page.
						prefs.edit().putBoolean("show_offers", show_again.isChecked()).apply();
						prefs.edit().putString(pkg + "_new_offer", new_offer).apply();
						openApp(pkg);
					}
				});
				builder.setNegativeButton(context.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
		                prefs.edit().putBoolean("show_offers", show_again.isChecked()).apply();
						prefs.edit().putString(pkg + "_new_offer", new_offer).apply();
					}
				});			
				builder.show();
			}

			break;
		}
	}

}
