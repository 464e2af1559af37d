package com.appnext.core.callbacks;

/** Stand-in for Appnext's "ad closed" callback. */
public interface OnAdClosed {

	void onAdClosed();
}
