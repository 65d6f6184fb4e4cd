package com.quadera.android.model.result;

import java.util.HashMap;
import java.util.Set;

public final class LookupKeysToPhoneNumbers {

	public final HashMap<String, Set<String>> lookupKeysToPhoneNumbers;

	public LookupKeysToPhoneNumbers(HashMap<String, Set<String>> lookupKeysToPhoneNumbers) {
		this.lookupKeysToPhoneNumbers = lookupKeysToPhoneNumbers;
	}
}
