package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (shrunk name): d() is "loaded", a() "closed", a(int) "failed
 * to load". The stand-in ads only ever call a(int).
 */
public class b_2 {

	public void a() {
	}

	public void a(int errorCode) {
	}

	public void d() {
	}
}
