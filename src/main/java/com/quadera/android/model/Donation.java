/*
 * Holds the server-provided texts, colours and image references that describe a donation offer and
 * its confirmation screen. Every field is a final String set once in the constructor, so an
 * instance cannot change after it is built and can only be read through its getters.
 */
package com.quadera.android.model;

import java.io.Serializable;

/**
 * Serializable so it can travel inside a serialized MyPrize, which holds one in its donation
 * field.
 */
public class Donation implements Serializable {
	/**
	 * The colour values are kept as raw text; parsing them into colour ints is left to whoever
	 * reads them.
	 */
	private final String donateButtonColor;
	private final String donateButtonText;
	private final String donateButtonTextColor;
	/**
	 * Keeps whatever text the source gave, whether that is a URL or an identifier; nothing here
	 * resolves or checks it.
	 */
	private final String donateCharityLogo;
	private final String donateCharityText;
	private final String donateMainImage;
	private final String donateTitleText;
	private final String donateBodyText;
	private final String donationConfirmedMainText;
	/**
	 * Stored as text rather than a boolean, so callers must compare the string themselves to
	 * decide whether an email is required.
	 */
	private final String donateIsEmailMandatory;
	private final String sharingText;
	
	/**
	 * The arguments are positional and all Strings, so swapping two of them still compiles; check
	 * the argument order against the parameter list when calling.
	 */
	public Donation(String donateButtonColor, String donateButtonText, String donateButtonTextColor, String donateCharityLogo, String donateCharityText, String donateMainImage, String donateTitleText, String donateBodyText, String donationConfirmedMainText, String donateIsEmailMandatory, String sharingText){
		this.donateButtonColor = donateButtonColor;
		this.donateButtonText = donateButtonText;
		this.donateButtonTextColor = donateButtonTextColor;
		this.donateCharityLogo = donateCharityLogo;
		this.donateCharityText = donateCharityText;
		this.donateMainImage = donateMainImage;
		this.donateTitleText = donateTitleText;
		this.donateBodyText = donateBodyText;
		this.donationConfirmedMainText = donationConfirmedMainText;
		this.donateIsEmailMandatory = donateIsEmailMandatory;
		this.sharingText = sharingText;
	}
	public String getDonateBodyText() {
		return donateBodyText;
	}
	public String getDonateButtonColor() {
		return donateButtonColor;
	}
	public String getDonateButtonText() {
		return donateButtonText;
	}
	public String getDonateButtonTextColor() {
		return donateButtonTextColor;
	}
	public String getDonateCharityLogo() {
		return donateCharityLogo;
	}
	public String getDonateCharityText() {
		return donateCharityText;
	}
	public String getDonateIsEmailMandatory() {
		return donateIsEmailMandatory;
	}
	public String getDonateMainImage() {
		return donateMainImage;
	}
	public String getDonateTitleText() {
		return donateTitleText;
	}
	public String getDonationConfirmedMainText() {
		return donationConfirmedMainText;
	}
	public String getSharingText() {
		return sharingText;
	}
	
}
