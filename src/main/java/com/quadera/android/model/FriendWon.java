/*
 * Pairs a Contact with the points credited for it, as a serializable holder.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class FriendWon implements Serializable{
	private Contact contact;
	/**
	 * Points are kept as text exactly as supplied and are not parsed here.
	 */
	private String points;
	
	public FriendWon(Contact contact, String points){
		this.contact = contact;
		this.points = points;
	}

	public Contact getContact() {
		return contact;
	}

	public String getPoints() {
		return points;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
