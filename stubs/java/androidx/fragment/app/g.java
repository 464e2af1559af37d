package androidx.fragment.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment manager, under its shrunk name: it wraps the
 * platform FragmentManager, which does the real work.
 */
public class g {

	final FragmentManager manager;

	public g(FragmentManager manager) {
		this.manager = manager;
	}
}
