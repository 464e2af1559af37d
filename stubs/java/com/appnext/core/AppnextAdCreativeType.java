package com.appnext.core;

/** Stand-in for Appnext's creative type: the stand-in ads never load, so none is ever given. */
public enum AppnextAdCreativeType {
}
