// Stand-in for Flurry Analytics 6.x FlurryAgent: the API key and user id stay in memory, nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private static volatile Context applicationContext;
	private static volatile String apiKey;
	private static volatile String userId;

	public static void init(Context context, String key) {
		if (context == null || key == null || key.length() == 0) {
			return;
		}
		applicationContext = context.getApplicationContext();
		apiKey = key;
	}

	public static void setUserId(String id) {
		userId = id;
	}
}
