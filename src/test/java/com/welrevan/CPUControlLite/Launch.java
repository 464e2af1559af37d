/*
 * Runs MainActivity against the offers in stubs/offers, then prints the dialogs it shows, the tab
 * titles and the keys of the fetched offers. It then renders the window to a PNG file. Native
 * graphics mode lets the draw produce real pixels.
 */
package com.welrevan.CPUControlLite;

import static com.welrevan.CPUControlLite.Phone.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test (only -Dtest=Launch runs it): starts MainActivity on the
 * stand-ins with the sample offers, prints what shows and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		serve(new File("stubs/offers"));
		MainActivity activity = launch();
		// Lists every dialog the launch showed, in the order they were shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
					+ shadowOf((AlertDialog) dialog).getMessage());
		}
		System.out.println("Tabs: " + tabTitles(activity));
		System.out.println("Offers fetched: " + MainActivity.offers.keySet());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and the PNG format ignores the
		// quality argument of 100.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
