// Stand-in for Flurry Ads 5.x FlurryAds: remembers that ads were initialised.
package com.flurry.android;

import android.content.Context;

public final class FlurryAds {
	private static volatile Context applicationContext;

	public static void initializeAds(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
