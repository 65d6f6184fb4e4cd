// Stand-in for Crittercism 5.x Crittercism: starts the app's own crash monitor (app.network), which reports to the app's server; the user name and handled exceptions stay in memory.
package com.crittercism.app;

import android.app.Application;
import android.content.Context;

import app.network.Agent;
import app.network.SdkSettings;

import com.quadera.android.App;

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
		Agent.start((Application) applicationContext, new SdkSettings(false), App.getServerUrl());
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
