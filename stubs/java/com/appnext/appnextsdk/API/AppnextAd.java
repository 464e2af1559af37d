package com.appnext.appnextsdk.API;

/** Stand-in for an Appnext native ad: the stand-in API never gives one. */
public class AppnextAd {

	public String getAdTitle() {
		return null;
	}

	public String getAdDescription() {
		return null;
	}

	public String getImageURL() {
		return null;
	}
}
