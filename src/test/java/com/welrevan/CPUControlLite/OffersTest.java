/*
 * Checks the offers fetch from a local HTTP server, the offer dialog shown on a later open and the
 * preferences it sets, and the Recommended apps tab. Tests point server_url at a server from
 * Phone.serve, launch, and then read MainActivity.offers, the dialogs or the started intents. The
 * install helper makes a package look installed, so that offers for it are marked or left out.
 */
package com.welrevan.CPUControlLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offers: the fetch, the offer dialog and its rules, and the Recommended apps tab. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest extends Phone {

	/** Installs a package as a phone reports it, with its process named after it. */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** The dialog that the second open shows, after the first fetched the given offers. */
	private static AlertDialog secondOpen(String body) throws Exception {
		// Clearing prefs makes each call start as a first open. The first launch fetches the
		// offers, and the second is the one that may show an offer, whose dialog is returned as
		// the latest.
		prefs().edit().clear().commit();
		HttpServer server = serve(body);
		launch();
		launch();
		// launch has already waited for each fetch to end, so the server can stop before the
		// dialog is read.
		server.stop(0);
		return dialog();
	}

	private static String text(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.text_dialog_offer_fields1)).getText().toString();
	}

	@Test
	public void fetchFillsTheOffersAndMarksInstalledApps() throws Exception {
		install("com.example.rootexplorer");
		HttpServer server = serve(new File("stubs/offers"));
		launch();
		server.stop(0);
		// stubs/offers holds three offers, and only rootexplorer is installed, so only that offer
		// is marked.
		assertEquals(3, MainActivity.offers.size());
		assertEquals("Battery Saver", MainActivity.offers.get("com.example.batterysaver").name);
		assertEquals("1", MainActivity.offers.get("com.example.batterysaver").offerType);
		assertFalse(MainActivity.offers.get("com.example.batterysaver").installed);
		assertTrue(MainActivity.offers.get("com.example.rootexplorer").installed);
	}

	@Test
	public void offerDialogByType() throws Exception {
		// Type 1 is a limited offer built from the discount field, which is 30 in Phone.offer.
		// Type 2 shows the app name and a recommendation. An installed type 3 shows the message
		// field and opens the app instead of installing it.
		AlertDialog dialog = secondOpen(offers(offer("1", "com.example.one")));
		assertEquals("Limited offer", shadowOf(dialog).getTitle().toString());
		assertEquals("App 1 is now 30% off for a limited time!", text(dialog));
		assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		dialog = secondOpen(offers(offer("2", "com.example.two")));
		assertEquals("App 2", shadowOf(dialog).getTitle().toString());
		assertEquals("Try App 2, our recommended app.", text(dialog));

		install("com.example.three");
		dialog = secondOpen(offers(offer("3", "com.example.three")));
		assertEquals("App 3", shadowOf(dialog).getTitle().toString());
		assertEquals("News of com.example.three", text(dialog));
		assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void noThanksIsRememberedAndInstallOpensTheMarket() throws Exception {
		AlertDialog dialog = secondOpen(offers(offer("2", "com.example.two")));
		((CheckBox) dialog.findViewById(R.id.check_dialog_offer_fields1)).setChecked(false);
		// Unticking the dialog's box and declining turns show_offers off and records this offer's
		// new_offer value, 2, under the package's key.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("show_offers", true));
		assertEquals("2", prefs().getString("com.example.two_new_offer", ""));

		// The next open, with offers turned back on but the server stopped, shows the Warning as
		// the latest dialog.
		prefs().edit().putBoolean("show_offers", true).commit();
		launch();
		assertEquals("Warning", shadowOf(dialog()).getTitle().toString());

		// Installing through the offer records the same new_offer value that declining does.
		dialog = secondOpen(offers(offer("2", "com.example.two")));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.two", started().getDataString());
		assertEquals("2", prefs().getString("com.example.two_new_offer", ""));
	}

	@Test
	public void installedLimitedOrPlainOffersShowNothing() throws Exception {
		install("com.example.one");
		install("com.example.two");
		// Offers of types 1 and 2 for installed packages show no dialog, so the Warning stays the
		// latest.
		assertEquals("Warning", shadowOf(secondOpen(offers(offer("1", "com.example.one")))).getTitle().toString());
		assertEquals("Warning", shadowOf(secondOpen(offers(offer("2", "com.example.two")))).getTitle().toString());
	}

	@Test
	public void aDownServerOrABrokenBodyLeavesNoOffers() throws Exception {
		// A stopped server refuses the fetch, and the offers stay empty while the Overclock page
		// is still built. launch still sees MainActivity.offers replaced, so a failed fetch also
		// sets a new map.
		serve("{\"result_data\":[{\"app_name\":\"broken\"").stop(0);
		MainActivity activity = launch();
		assertTrue(MainActivity.offers.isEmpty());
		assertNotNull(activity.findViewById(R.id.spinner_gov));

		// A body cut off in the middle of the JSON also leaves no offers.
		HttpServer server = serve("{\"result_data\":[{\"app_name\":\"broken\"");
		launch();
		server.stop(0);
		assertTrue(MainActivity.offers.isEmpty());
	}

	@Test
	public void recommendedAppsListsTheOffersNotInstalled() throws Exception {
		install("com.example.rootexplorer");
		HttpServer server = serve(new File("stubs/offers"));
		MainActivity activity = launch();
		server.stop(0);
		tab(activity, 4);
		// Of the three offers, only the two not installed get a row. In each row, child 1 is the
		// button, child 2 the name and child 3 the description.
		ViewGroup rows = activity.findViewById(R.id.linear_recommended_apps1);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			String name = ((TextView) row.getChildAt(2)).getText().toString();
			Offer offer = MainActivity.offers.values().stream().filter(o -> o.name.equals(name)).findFirst().get();
			assertFalse(offer.installed);
			assertEquals(offer.description, ((TextView) row.getChildAt(3)).getText().toString());
			Button install = (Button) row.getChildAt(1);
			assertEquals("Install", install.getText().toString());
			click(install);
			// Each Install tap opens that offer's market page.
			assertTrue(started().getDataString().startsWith("market://details?id=com.example."));
		}
	}

	@Test
	public void recommendedAppsOfflineSaysNoMoreApps() throws Exception {
		MainActivity activity = launch();
		// With no active network the tab shows a single "No more apps" row instead of offers.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tab(activity, 4);
		ViewGroup rows = activity.findViewById(R.id.linear_recommended_apps1);
		assertEquals(1, rows.getChildCount());
		assertEquals("No more apps", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
	}
}
