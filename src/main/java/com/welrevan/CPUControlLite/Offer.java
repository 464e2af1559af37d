/*
 * Holds the text fields of one offer as read from the server, plus an installed flag that starts
 * false until the manager finds the package among the installed apps.
 */
package com.welrevan.CPUControlLite;

class Offer{
	String name = "";
	String description = "";
	String offerType = "";
	String discount = "";
	String image = "";
	String newOffer = "";
	boolean installed = false;
	String message = "";
	
	Offer(String name, String description, String offerType, String discount, String image, String newOffer, boolean installed, String message){
		this.name = name;
		this.description = description;
		this.offerType = offerType;
		this.discount = discount;
		this.image = image;
		this.newOffer = newOffer;
		this.installed = installed;
		this.message = message;
	}

	void setInstalled(boolean installed){
		this.installed = installed;
	}
}
