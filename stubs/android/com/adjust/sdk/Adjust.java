// Stand-in for Adjust 4.0.x Adjust: the config, sessions, offline mode, referrer and events stay in memory, nothing is sent.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
	private static final List<String> events = new ArrayList<String>();
	private static AdjustConfig config;
	private static String referrer;
	private static boolean offline;
	private static boolean resumed;
	private static int subsessionCount;

	public static synchronized void onCreate(AdjustConfig adjustConfig) {
		if (config != null) {
			Log.e("Adjust", "Adjust already initialized");
			return;
		}
		config = adjustConfig;
	}

	public static synchronized void onResume() {
		if (config != null && !resumed) {
			resumed = true;
			subsessionCount++;
		}
	}

	public static synchronized void onPause() {
		if (config != null) {
			resumed = false;
		}
	}

	public static synchronized void setOfflineMode(boolean enabled) {
		offline = enabled;
	}

	public static synchronized void setReferrer(String value) {
		referrer = value;
	}

	public static synchronized void trackEvent(AdjustEvent event) {
		if (config != null && event != null) {
			events.add(event.eventToken);
		}
	}
}
