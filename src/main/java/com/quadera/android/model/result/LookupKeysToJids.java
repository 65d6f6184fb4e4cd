package com.quadera.android.model.result;

import java.util.HashMap;

public final class LookupKeysToJids {

	public final HashMap<String, String> lookupKeysToJids;

	public LookupKeysToJids(HashMap<String, String> lookupKeysToJids) {
		this.lookupKeysToJids = lookupKeysToJids;
	}
}
