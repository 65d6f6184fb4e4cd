package com.quadera.android.holder;

import com.quadera.android.model.Contact;

public final class ContactHolder {


	public Contact contact;


	public ContactHolder(Contact contact) {

		this.contact = contact;
	}
}
