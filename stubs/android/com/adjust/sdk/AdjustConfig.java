// Stand-in for Adjust 4.0.x AdjustConfig.
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {
	final Context context;
	final String appToken;
	final String environment;
	LogLevel logLevel = LogLevel.INFO;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.context = context.getApplicationContext();
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
