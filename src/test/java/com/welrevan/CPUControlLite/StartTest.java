/*
 * Checks what a launch does at start: the Warning, Welcome and Feedback dialogs and the
 * preferences behind them, the CPU defaults read from the files, the tab titles with and without a
 * voltage file, page switching, the banner and back. Each test launches through Phone.
 * ShadowDialog.reset between two launches lets a test see only the second launch's dialogs.
 */
package com.welrevan.CPUControlLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: defaults, dialogs, tabs, the banner and back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Phone {

	private static boolean warningShown() {
		// Scans every dialog shown rather than only the latest, since other dialogs can come after
		// the Warning.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if ("Warning".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void warningWithItsBoxTickedIsNotShownAgain() throws Exception {
		launch();
		// On a first launch the Warning is the first dialog shown.
		AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		((CheckBox) warning.findViewById(R.id.check_warning)).setChecked(true);
		// Ticking the box and then tapping the neutral button keeps the Warning away on later
		// launches.
		click(warning, DialogInterface.BUTTON_NEUTRAL);
		ShadowDialog.reset();
		launch();
		assertFalse(warningShown());
	}

	@Test
	public void warningWithItsBoxUntickedComesBack() throws Exception {
		launch();
		// Tapping the neutral button with the box unticked brings the Warning back on the next
		// launch.
		click((AlertDialog) ShadowDialog.getShownDialogs().get(0), DialogInterface.BUTTON_NEUTRAL);
		ShadowDialog.reset();
		launch();
		assertTrue(warningShown());
	}

	@Test
	public void welcomeOnFirstOpenLinksToEachProfile() throws Exception {
		String[] links = { "https://www.facebook.com/exampledev/", "https://twitter.com/exampledev",
				"https://google.com/+exampledev" };
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE };
		// A first launch ends on the Welcome dialog, whose positive, neutral and negative buttons
		// each open one profile link.
		launch();
		AlertDialog welcome = dialog();
		assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
		for (int i = 0; i < 3; i++) {
			click(welcome, buttons[i]);
			assertEquals(links[i], started().getDataString());
		}
	}

	@Test
	public void feedbackOnFourthOpen() throws Exception {
		// The counter is preset to 4, then 8, then 12. The neutral answer leaves show_feedback
		// true and the dialog comes again at 8, where the positive answer opens the app's market
		// page. After that, the launch at 12 shows no Feedback.
		prefs().edit().putInt("app_opening_counter", 4).commit();
		launch();
		assertEquals("Feedback", shadowOf(dialog()).getTitle().toString());
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(prefs().getBoolean("show_feedback", true));

		prefs().edit().putInt("app_opening_counter", 8).commit();
		launch();
		assertEquals("Feedback", shadowOf(dialog()).getTitle().toString());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welrevan.CPUControlLite", started().getDataString());

		prefs().edit().putInt("app_opening_counter", 12).commit();
		launch();
		assertNotEquals("Feedback", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void cpuDefaultsAndFiveTabsWithArmVolt() throws Exception {
		MainActivity activity = launch();
		// The launch records, from the shipped files, the device's governors, its frequencies in
		// MHz and its schedulers, along with the current values and the boot values BootReceiver
		// would replay.
		assertEquals("interactive ondemand performance powersave conservative", prefs().getString("def_gov", ""));
		assertEquals("ondemand", prefs().getString("cur_gov", ""));
		assertEquals("ondemand", prefs().getString("boot_gov", ""));
		assertEquals("384\n594\n810\n1026\n1242\n1512\n", prefs().getString("def_freq", ""));
		assertEquals("384", prefs().getString("cur_min_freq", ""));
		assertEquals("1512", prefs().getString("cur_max_freq", ""));
		assertEquals("noop\ndeadline\ncfq\n", prefs().getString("def_schedulers", ""));
		assertEquals("cfq", prefs().getString("cur_sched", ""));
		// def_uv keeps arm_volt's text as read, while boot_uv_set holds its six values separated
		// by spaces, with a trailing space.
		assertEquals(read(ARM_VOLT), prefs().getString("def_uv", ""));
		assertEquals("1300 1225 1150 1075 1000 950 ", prefs().getString("boot_uv_set", ""));
		assertEquals("OVERCLOCK|UNDERVOLTAGE|PROFILES|CPU INFO|RECOMMENDED APPS|", tabTitles(activity));
	}

	@Test
	public void fiveTabsWithAUvTableAlone() throws Exception {
		// With only UV_mV_table present, the launch records uv_table_lines 2 for the shipped table
		// of many lines and fills boot_uv_set_table1 in the same space-separated form.
		new File(ARM_VOLT).delete();
		MainActivity activity = launch();
		assertEquals(2, prefs().getInt("uv_table_lines", 0));
		assertEquals("1300 1225 1150 1075 1000 950 ", prefs().getString("boot_uv_set_table1", ""));
		assertEquals("OVERCLOCK|UNDERVOLTAGE|PROFILES|CPU INFO|RECOMMENDED APPS|", tabTitles(activity));
	}

	@Test
	public void fourTabsWithoutAVoltageInterface() throws Exception {
		// With neither voltage file the Undervoltage tab is dropped, so position 1 becomes
		// Profiles with its list.
		new File(ARM_VOLT).delete();
		new File(CPUFREQ + "UV_mV_table").delete();
		MainActivity activity = launch();
		assertEquals("OVERCLOCK|PROFILES|CPU INFO|RECOMMENDED APPS|", tabTitles(activity));
		tab(activity, 1);
		assertNotNull(activity.findViewById(android.R.id.list));
	}

	@Test
	public void aTapOnATitleShowsThatPage() throws Exception {
		MainActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.spinner_gov));
		// After switching to CPU info, the Overclock page's views are no longer in the view
		// hierarchy.
		tab(activity, 3);
		assertNull(activity.findViewById(R.id.spinner_gov));
		assertNotNull(activity.findViewById(R.id.text_cpu_info));
	}

	@Test
	public void failedBannerIsHidden() throws Exception {
		MainActivity activity = launch();
		// The banner slot keeps its one child but hides it when the ad fails to load.
		ViewGroup ad = activity.findViewById(R.id.linear_ad);
		assertEquals(1, ad.getChildCount());
		assertEquals(View.GONE, ad.getChildAt(0).getVisibility());
	}

	@Test
	public void backWithoutExitAdLeaves() throws Exception {
		MainActivity activity = launch();
		// Without an exit ad, back finishes the activity at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
