package com.google.android.gms.ads;

/** Stand-in for the AdMob ad request (shrunk name), built by d.a_2. */
public class d {

	public static class a_2 {

		public d a() {
			return new d();
		}
	}
}
