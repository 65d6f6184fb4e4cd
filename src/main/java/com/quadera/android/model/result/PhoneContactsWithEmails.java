package com.quadera.android.model.result;

import com.quadera.android.model.Contact;

import java.util.List;

public final class PhoneContactsWithEmails {

	private final List<Contact> contacts;

	public PhoneContactsWithEmails(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public List<Contact> getContacts() {
		return contacts;
	}
}
