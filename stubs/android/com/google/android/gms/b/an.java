// Stand-in for the AdMob (play-services-ads 8.x) stack signal: one value.
package com.google.android.gms.b;

public final class an extends ap {
	public long a;

	public an(String signal) {
		Long value = decode(signal).get(0);
		a = value == null ? 0L : value;
	}
}
