package com.appnext.appnextsdk.API;

/** Stand-in for an Appnext native ad request. */
public class AppnextAdRequest {

	public AppnextAdRequest setCount(int count) {
		return this;
	}
}
