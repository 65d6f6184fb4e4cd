// Stand-in for an AdMob (play-services-ads 8.x) flag: a key and its default value.
package com.google.android.gms.b;

public final class ct<T> {
	final String a;
	final T b;

	ct(String key, T defaultValue) {
		a = key;
		b = defaultValue;
	}
}
