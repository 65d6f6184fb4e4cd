/*
 * Groups the voucher products on offer with the header, footer and claim-button text shown around
 * them. It is serializable so it can sit inside a MyPrize.
 */
package com.quadera.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftVoucherPrize implements Serializable{
	private String claimLabel;
	private String footer;
	/**
	 * The list is held by reference and is not sorted here; GiftVoucherProduct.compareTo allows
	 * callers to sort it by each product's order field.
	 */
	private ArrayList<GiftVoucherProduct> giftVoucherProducts;
	private String header;
	
	/**
	 * Leaves every field null, including the product list, so readers must handle null before
	 * iterating.
	 */
	public GiftVoucherPrize(){}
	
	public GiftVoucherPrize(ArrayList<GiftVoucherProduct> giftVoucherProducts, String header, String footer, String claimLabel){
		this.giftVoucherProducts = giftVoucherProducts;
		this.header = header;
		this.footer = footer;
		this.claimLabel = claimLabel;
	}
	
	public String getClaimLabel() {
		return claimLabel;
	}

	public String getFooter() {
		return footer;
	}

	public ArrayList<GiftVoucherProduct> getGiftVoucherProducts() {
		return giftVoucherProducts;
	}

	public String getHeader() {
		return header;
	}

	public void setClaimLabel(String claimLabel) {
		this.claimLabel = claimLabel;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setGiftVoucherProducts(ArrayList<GiftVoucherProduct> giftVoucherProducts) {
		this.giftVoucherProducts = giftVoucherProducts;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
}
