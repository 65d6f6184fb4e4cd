// Stand-in for the Facebook SDK 4.x AppEventsLogger: logged app events stay in memory.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppEventsLogger {
	private static final List<String> events = new ArrayList<String>();

	public static void activateApp(Context context) {
		synchronized (events) {
			events.add("fb_mobile_activate_app");
		}
	}
}
