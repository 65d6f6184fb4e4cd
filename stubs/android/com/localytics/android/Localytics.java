// Stand-in for Localytics 3.x: the app key, customer, sessions, events and screens stay in memory, nothing is uploaded.
package com.localytics.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Localytics {
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
	private static volatile String appKey;
	private static volatile String customerId;
	private static volatile String pushSenderId;
	private static volatile boolean sessionOpen;
	static volatile String installReferrer;

	public static void integrate(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appKey = ai.metaData == null ? null : ai.metaData.getString("LOCALYTICS_APP_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			appKey = null;
		}
	}

	public static void openSession() {
		sessionOpen = true;
	}

	public static void closeSession() {
		sessionOpen = false;
	}

	public static void setCustomerId(String id) {
		customerId = id;
	}

	public static void registerPush(String senderId) {
		pushSenderId = senderId;
	}

	public static void tagEvent(String eventName) {
		tagEvent(eventName, null);
	}

	public static void tagEvent(String eventName, Map<String, String> attributes) {
		if (eventName != null) {
			events.add(attributes == null || attributes.isEmpty() ? eventName : eventName + attributes);
		}
	}

	public static void tagScreen(String screen) {
		if (screen != null) {
			screens.add(screen);
		}
	}
}
