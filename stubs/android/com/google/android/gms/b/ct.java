// Stand-in for an AdMob (play-services-ads 8.x) flag: a key and its default value.
package com.google.android.gms.b;

public final class ct<T> {
	final String key;
	final T defaultValue;

	ct(String key, T defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}
}
