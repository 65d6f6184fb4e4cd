// Stand-in for the AdMob (play-services-ads 8.x) signal failure.
package com.google.android.gms.b;

public final class am extends Exception {
	public am() {
	}

	public am(Throwable cause) {
		super(cause);
	}
}
