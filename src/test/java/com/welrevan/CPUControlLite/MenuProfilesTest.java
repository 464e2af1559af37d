/*
 * Checks the Profiles tab's sectioned list and the Buy a Pro dialog it opens, along with the About
 * and Safe mode menu items. Each test starts from a fresh launch and uses the Phone helpers.
 */
package com.welrevan.CPUControlLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Profiles tab and the menu: About and Safe mode. */
@RunWith(RobolectricTestRunner.class)
public class MenuProfilesTest extends Phone {

	@Test
	public void profilesHeadersAndBuyAPro() throws Exception {
		MainActivity activity = launch();
		tab(activity, 2);
		ListView list = activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		// Five sections with one row each give ten rows. CursorListAdapter puts each header before
		// its row, so headers sit at even positions and are disabled.
		assertEquals(10, adapter.getCount());
		String[] sections = { "Battery", "Charging", "Call", "Screen off", "Temperature" };
		for (int i = 0; i < 5; i++) {
			assertEquals(sections[i], ((TextView) adapter.getView(2 * i, null, list)).getText().toString());
			assertFalse(adapter.isEnabled(2 * i));
			assertEquals("Configure", ((TextView) adapter.getView(2 * i + 1, null, list)).getText().toString());
		}

		// A tap on the header at position 4 must add no dialog, so the count from before the tap
		// is kept for comparison.
		int dialogs = ShadowDialog.getShownDialogs().size();
		list.performItemClick(adapter.getView(4, null, list), 4, adapter.getItemId(4));
		idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// Position 3 is the Charging row, and its tap shows Buy a Pro, whose positive button opens
		// the Pro app's market page.
		list.performItemClick(adapter.getView(3, null, list), 3, adapter.getItemId(3));
		idle();
		AlertDialog buy = dialog();
		assertEquals("Buy a Pro", shadowOf(buy).getTitle().toString());
		click(buy, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welrevan.CPUControl", started().getDataString());
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		Intent intent = started();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		ViewGroup shown = (ViewGroup) shadowOf(about).getContentView();
		// The About layout's second child holds the about text.
		assertEquals(activity.getString(R.string.about_text), ((TextView) shown.getChildAt(1)).getText().toString());
	}

	@Test
	public void safeModeCopiesTheScript() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_safe_mode);
		idle();
		// The menu item copies the bundled safe_mode.sh byte for byte to external storage, and a
		// Safe mode dialog then names the script.
		File script = new File(Environment.getExternalStorageDirectory(), "safe_mode.sh");
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/safe_mode.sh").toPath()),
				Files.readAllBytes(script.toPath()));
		assertEquals("Safe mode", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("safe_mode.sh"));
	}
}
