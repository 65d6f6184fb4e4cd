package com.quadera.android.model.result;

import java.util.HashMap;

public final class PhoneNumberOccurrencesMap {

	private final HashMap<String, Integer> phoneNumberOccurrences;

	public PhoneNumberOccurrencesMap(HashMap<String, Integer> phoneNumberOccurrences) {
		this.phoneNumberOccurrences = phoneNumberOccurrences;
	}

	public HashMap<String, Integer> getPhoneNumberOccurrences() {
		return phoneNumberOccurrences;
	}
}
