package app.network;

import android.util.Log;

public final class InternalLog {
	private static final String TAG = "app.network";

	public static void logNotStarted() {
		Log.w(TAG, "Unable to handle application crash: monitor not started");
	}

	public static void logCrashHandlingFailed() {
		Log.w(TAG, "Unable to handle application crash");
	}

	public static void logConfigurationChange() {
		Log.d(TAG, "Configuration change, session kept");
	}

	public static void error(Throwable t) {
		Log.e(TAG, "Internal error", t);
	}
}
