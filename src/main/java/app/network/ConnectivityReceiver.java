package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectivityReceiver extends BroadcastReceiver {
	private final ConnectivityChecker checker;
	private final Agent agent;
	private ConnectionType last;

	public ConnectivityReceiver(Context context, Agent agent) {
		this.checker = new ConnectivityChecker(context);
		this.agent = agent;
		this.last = this.checker.getConnectionType();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ConnectionType current = this.checker.getConnectionType();
		if (current == this.last || current == ConnectionType.UNKNOWN)
			return;
		this.agent.report(new ConnectivityEvent(current == ConnectionType.NOT_CONNECTED
				? ConnectivityEvent.Status.DISCONNECTED : ConnectivityEvent.Status.CONNECTED));
		this.last = current;
	}
}
