package com.quadera.android.holder;

import com.quadera.android.model.Contact;

public final class ContactWrapper {


	public Contact contact;


	public ContactWrapper(Contact contact) {

		this.contact = contact;
	}
}
