// Stand-in for the AdMob (play-services-ads 8.x) flag values: there is no server config here, so every flag has its default.
package com.google.android.gms.b;

public final class cv {
	public <T> T a(ct<T> flag) {
		return flag.defaultValue;
	}
}
