package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK's entry point (shrunk name): there is no ad service here. */
public class j {

	public static void a(Context context, String appId) {
	}
}
