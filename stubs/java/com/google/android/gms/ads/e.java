package com.google.android.gms.ads;

/** Stand-in for the AdMob ad size (shrunk name). */
public class e {

	public e(int width, int height) {
	}
}
