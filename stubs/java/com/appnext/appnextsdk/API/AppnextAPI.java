package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for Appnext's native ad API. There is no ad service here: loadAds answers through the
 * listener's onError.
 */
public class AppnextAPI {

	public interface AppnextAdListener {

		void onAdsLoaded(ArrayList<AppnextAd> ads);

		void onError(String error);
	}

	private AppnextAdListener listener;

	public AppnextAPI(Context context, String placementId) {
	}

	public void setAdListener(AppnextAdListener listener) {
		this.listener = listener;
	}

	public void loadAds(AppnextAdRequest request) {
		listener.onError("No Ads");
	}

	public void adClicked(AppnextAd ad) {
	}

	public void adImpression(AppnextAd ad) {
	}

	public void finish() {
	}
}
