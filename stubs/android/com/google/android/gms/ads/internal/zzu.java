// Stand-in for the AdMob (play-services-ads 8.x) internal service locator: only the flag values.
package com.google.android.gms.ads.internal;

import com.google.android.gms.b.cv;

public final class zzu {
	private static final cv flags = new cv();

	public static cv zzgl() {
		return flags;
	}
}
