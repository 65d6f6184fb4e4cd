package com.quadera.android.model.result;

import com.quadera.android.model.Contact;

import java.util.List;

public final class PhoneContactsWithPhoneNumbers {

	private final List<Contact> contacts;

	public PhoneContactsWithPhoneNumbers(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public List<Contact> getContacts() {
		return contacts;
	}
}
