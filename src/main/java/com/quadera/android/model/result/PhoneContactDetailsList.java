package com.quadera.android.model.result;

import com.quadera.android.model.ContactDetail;

import java.util.List;

public final class PhoneContactDetailsList {

	private final List<ContactDetail> phoneNumbers;
	private final List<ContactDetail> emails;

	public PhoneContactDetailsList(List<ContactDetail> phoneNumbers, List<ContactDetail> emails) {
		this.phoneNumbers = phoneNumbers;
		this.emails = emails;
	}

	public List<ContactDetail> getPhoneNumbers() {
		return phoneNumbers;
	}

	public List<ContactDetail> getEmails() {
		return emails;
	}
}
