package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityChecker {
	private final Context context;

	public ConnectivityChecker(Context context) {
		this.context = context;
	}

	public final ConnectionType getConnectionType() {
		try {
			ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return ConnectionType.NOT_CONNECTED;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return ConnectionType.WIFI;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return ConnectionType.MOBILE;
			return ConnectionType.OTHER;
		} catch (SecurityException e) {
			return ConnectionType.UNKNOWN;
		}
	}
}
