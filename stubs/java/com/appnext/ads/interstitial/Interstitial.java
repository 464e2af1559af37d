package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for Appnext's interstitial. There is no ad service here: a load answers through the
 * error callback, and it is never loaded.
 */
public class Interstitial {

	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
	}

	public void setMute(boolean mute) {
	}

	public void setBackButtonCanClose(boolean canClose) {
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
	}

	public void setOnAdErrorCallback(OnAdError callback) {
		onAdError = callback;
	}

	public void setOnAdClosedCallback(OnAdClosed callback) {
	}

	public void loadAd() {
		if (onAdError != null) {
			onAdError.adError("No Ads");
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}
}
