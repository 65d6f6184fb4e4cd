// Stand-in for Crittercism 5.x Crittercism: the app id, user name and handled exceptions stay in memory, nothing is sent.
package com.crittercism.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Crittercism {
	private static final List<Throwable> handledExceptions = new ArrayList<Throwable>();
	private static Context applicationContext;
	private static String appId;
	private static String username;

	public static synchronized void initialize(Context context, String id) {
		if (applicationContext != null) {
			return;
		}
		applicationContext = context.getApplicationContext();
		appId = id;
	}

	public static synchronized void logHandledException(Throwable exception) {
		if (applicationContext != null && exception != null) {
			handledExceptions.add(exception);
		}
	}

	public static synchronized void setUsername(String name) {
		username = name;
	}
}
