package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMob banner view (shrunk name). There is no ad service here: a load answers
 * through the listener's a(int) with "no fill", and the view stays empty. a() is destroy, b()
 * pause, c() resume.
 */
public class l extends FrameLayout {

	static final int ERROR_CODE_NO_FILL = 3;

	private b_2 listener = new b_2();

	public l(Context context) {
		super(context);
	}

	public void setAdListener(b_2 listener) {
		this.listener = listener;
	}

	public void setVideoOptions(p options) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(e size) {
	}

	public void a(d request) {
		listener.a(ERROR_CODE_NO_FILL);
	}

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
