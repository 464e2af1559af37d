package com.google.android.gms.ads;

/** Stand-in for the AdMob video options (shrunk name), built by p.a_2. */
public class p {

	public static class a_2 {

		public a_2 a(boolean startMuted) {
			return this;
		}

		public p a() {
			return new p();
		}
	}
}
