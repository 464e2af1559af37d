package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.g;

/**
 * Stand-in for the support library's activity base class, under the shrunk name the app uses. No
 * registry here serves the support library; this hands the work to the platform Activity.
 */
public class d extends Activity {

	/** The fragment manager, wrapping the platform one. */
	public g g() {
		return new g(getFragmentManager());
	}
}
