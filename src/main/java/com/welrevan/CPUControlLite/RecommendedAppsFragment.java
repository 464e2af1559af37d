/*
 * Builds a list of app rows: first ads fetched through the Appnext SDK, then the entries of
 * MainActivity.offers that are not marked installed. onCreateView inflates the layout, finds
 * appsContainer and calls setupAds, which adds a loading placeholder and then either shows a
 * no-network message or starts an asynchronous ad load. Both listener callbacks, on success and on
 * error, append the offers and then remove the placeholder. addAppRow takes the placeholder out,
 * appends one row and puts the placeholder back, so it stays last until a callback removes it.
 * onDestroy finishes the SDK object when one was created.
 */
package com.welrevan.CPUControlLite;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import java.util.ArrayList;
import java.util.Map;

public class RecommendedAppsFragment extends Fragment {

	/**
	 * Stays null when setupAds finds no network, which is why onDestroy checks it before calling
	 * finish.
	 */
	AppnextAPI appnextApi;
	private LinearLayout rootLayout, appsContainer;
	private RelativeLayout loadingLayout;
	private TextView loadingText;

	/**
	 * The loop exits one step past the first free id because of the post-increment, hence the
	 * minus one: with ids 1 and 2 taken it tests 1, 2 and 3, leaves id at 4 and returns 3. Only
	 * views already attached under rootLayout count as taken.
	 */
	private int nextFreeId(int id) {
		while (rootLayout.findViewById(id++) != null) {
		}
		return id - 1;
	}

	// Reports whether the active network is connected; offline, no ads are requested.
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * A null or empty offers map adds no rows.
	 */
	private void addRecommendedApps() {
		if (MainActivity.offers == null)
			return;

		if (MainActivity.offers.isEmpty())
			return;

		for (Map.Entry<String, Offer> data : MainActivity.offers.entrySet()) {
			String name = data.getValue().name;
			String desc = data.getValue().description;
			String image = data.getValue().image;

			// The map key goes into the market URI, and the entry's image field goes into the icon
			// URL.
			String market_uri = "market://details?id=" + data.getKey();
			String image_url = "http://appicons.example/android/images/"
					+ image + ".png";

			if (data.getValue().installed)
				continue;

			// addAppRow needs the activity and resources, so every entry is skipped once the
			// fragment is detached.
			if (getActivity() == null || !isAdded())
				continue;

			addAppRow(null, image_url, market_uri, name, desc);
		}

	}

	private void setupAds() {

		float scale = getResources().getDisplayMetrics().density; 
		loadingLayout = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The product is cast, so a density of 1.5 gives 15 px, and 2.75 gives 27.
		params.setMargins(0, (int) (scale * 10), 0, (int) (scale * 10));
		loadingLayout.setLayoutParams(params);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.dark_grey)); 
		appsContainer.addView(loadingLayout);
		
		loadingText = new TextView(getActivity());

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		params1.setMargins(0, (int) (scale * 20), 0, (int) (scale * 20));
		loadingText.setLayoutParams(params1);
		loadingText.setText(getString(R.string.loading));
		loadingText.setTextColor(getResources().getColor(R.color.light_blue));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		loadingLayout.addView(loadingText);

		// Offline, the placeholder stays with the no-more-apps text, no SDK object is created, and
		// offers are not added either.
		if (!isNetworkAvailable()) {
			loadingText.setText(getResources().getString(R.string.no_more_apps));
			return;
		}

		appnextApi = new AppnextAPI(getActivity(),
				"YOUR_APPNEXT_PLACEMENT_ID");
		appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
			public void onAdsLoaded(ArrayList<AppnextAd> ads) {

				// An empty list shows only the offers, as a failure does.
				if (ads.size() == 0) {
					onError("No Ads");
					return;
				}

				for (final AppnextAd ad : ads) {

					// The callback can arrive after the fragment has left its activity; such ads
					// are skipped rather than built.
					if (getActivity() == null || !isAdded())
						continue;

					String name = ad.getAdTitle();
					String desc = ad.getAdDescription();

					addAppRow(ad, null, null, name, desc);
				}

				// Offers go after the ads. Because addAppRow re-adds the placeholder at the end,
				// only this removal takes it away for good.
				addRecommendedApps();
				appsContainer.removeView(loadingLayout);
			}

			public void onError(String error) {

				addRecommendedApps();
				appsContainer.removeView(loadingLayout);
			}
		});
		// The load runs after onCreateView returns, so the fragment first shows only the
		// placeholder.
		appnextApi.loadAds(new AppnextAdRequest().setCount(20));
	}

	@Override
	public void onDestroy() {
		if (appnextApi != null)
			appnextApi.finish();

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container, no view is built and setupAds never runs.
		if (container == null) {
			return null;
		}

		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.recommended_apps, container, false);

		// appsContainer must be set before setupAds, which adds the placeholder to it.
		appsContainer = rootLayout
				.findViewById(R.id.linear_recommended_apps1);
		setupAds();

		return rootLayout;
	}

	/**
	 * Builds one row. It is an ad row when ad is non-null; otherwise it is an offer row using
	 * image_url and market_uri.
	 */
	private void addAppRow(final AppnextAd ad, String image_url,
			final String market_uri, String name, String desc) {

		float scale = getResources().getDisplayMetrics().density; 
		
		// Removing the placeholder here and adding it back at the end keeps it below the newest
		// row.
		appsContainer.removeView(loadingLayout);
		
		RelativeLayout layout = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (scale * 5), 0, (int) (scale * 5));
		layout.setLayoutParams(params);
		layout.setBackgroundColor(getResources().getColor(R.color.dark_grey)); 
		appsContainer.addView(layout);

		ImageView icon = new ImageView(getActivity());
		// Each view is attached before the next id is requested. Otherwise nextFreeId would hand
		// the button and the title the same free id, and the RIGHT_OF, LEFT_OF and BELOW rules
		// would point at the wrong view.
		icon.setId(nextFreeId(1));

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.setMargins((int) (scale * 10), 0, 0, 0);
		icon.setLayoutParams(params1);
		// Ad rows take the icon URL from the ad and offer rows from image_url; with neither, no
		// load starts and the icon stays empty.
		if (ad != null)
			new BitmapLoadTask(getActivity(), icon, true).execute(ad
					.getImageURL());
		else if (image_url != null)
			new BitmapLoadTask(getActivity(), icon, true).execute(image_url);
		layout.addView(icon);

		Button button = new Button(getActivity());
		button.setId(nextFreeId(1));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.setMargins(0, (int) (scale * 20), (int) (scale * 10), (int) (scale * 20));
		button.setLayoutParams(params2);
		button.setText(getString(R.string.install));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Ad clicks are reported to the SDK; offer rows open their market URI instead.
				if (ad != null)
					appnextApi.adClicked(ad);

				else if (market_uri != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( market_uri));
					startActivity(i);
				}
			}
		});
		layout.addView(button);

		TextView tv1 = new TextView(getActivity());
		tv1.setId(nextFreeId(1));
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits between the icon and the button, so a long name is cut with an ellipsis
		// instead of overlapping them.
		params3.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		params3.addRule(RelativeLayout.LEFT_OF, button.getId());
		params3.setMargins((int) (scale * 10), (int) (scale * 5), (int) (scale * 10), 0);
		tv1.setLayoutParams(params3);
		tv1.setSingleLine(true);
		tv1.setEllipsize(TextUtils.TruncateAt.END);
		tv1.setText(name);
		tv1.setTextColor(getResources().getColor(R.color.light_blue));
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		layout.addView(tv1);

		TextView tv2 = new TextView(getActivity());
		// tv2 needs no id because no other view's rule refers to it.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		params4.addRule(RelativeLayout.LEFT_OF, button.getId());
		params4.addRule(RelativeLayout.BELOW, tv1.getId());
		params4.setMargins((int) (scale * 10), (int) (scale * 10), (int) (scale * 10), (int) (scale * 10));
		tv2.setLayoutParams(params4);
		tv2.setMaxLines(2);
		tv2.setEllipsize(TextUtils.TruncateAt.END);
		tv2.setTextColor(getResources().getColor(R.color.white));
		tv2.setText(desc);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		layout.addView(tv2);

		// An impression is reported once for each ad row built.
		if (ad != null)
			appnextApi.adImpression(ad);

		appsContainer.addView(loadingLayout);
	}
}
