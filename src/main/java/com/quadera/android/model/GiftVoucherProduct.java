/*
 * Describes one voucher product that can be picked from a GiftVoucherPrize. Its fields are fixed
 * at construction, and the order field gives instances their natural sort order.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class GiftVoucherProduct implements Serializable, Comparable<GiftVoucherProduct>{
	private final String id;
	private final int order;
	private final String name;
	private final String logoUrl;
	private final String description;
	
	public GiftVoucherProduct(String id, int order, String name, String logoUrl, String description){
		this.id = id;
		this.order = order;
		this.name = name;
		this.logoUrl = logoUrl;
		this.description = description;
	}
	
	/**
	 * Ascending by order. For example, a product with order 2 compared with one of order 5 returns
	 * 2 - 5 = -3, so it sorts first. Equal orders return 0, and list sorting keeps such products
	 * in their existing relative order.
	 */
	@Override
	public int compareTo(GiftVoucherProduct giftVoucherProduct) {
		return order - giftVoucherProduct.getOrder();
	}
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}
}
