package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial (shrunk name). There is no ad service here: a load answers
 * through the listener's a(int) with "no fill", and it is never loaded.
 */
public class i {

	private b_2 listener = new b_2();

	public i(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(b_2 listener) {
		this.listener = listener;
	}

	public void a(d request) {
		listener.a(l.ERROR_CODE_NO_FILL);
	}

	public boolean b() {
		return false;
	}

	public void c() {
	}
}
