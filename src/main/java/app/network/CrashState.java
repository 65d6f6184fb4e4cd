package app.network;

import android.content.Context;

public final class CrashState {
	public static void setCrashed(Context context, boolean crashed) {
		context.getSharedPreferences("app.network.state", Context.MODE_PRIVATE).edit().putBoolean("crashed", crashed).commit();
	}
}
