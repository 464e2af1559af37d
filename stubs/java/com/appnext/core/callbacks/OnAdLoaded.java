package com.appnext.core.callbacks;

import com.appnext.core.AppnextAdCreativeType;

/** Stand-in for Appnext's "ad loaded" callback. */
public interface OnAdLoaded {

	void adLoaded(String bannerId, AppnextAdCreativeType creativeType);
}
