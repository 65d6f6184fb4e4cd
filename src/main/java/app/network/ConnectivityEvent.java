package app.network;

public final class ConnectivityEvent extends Agent.Breadcrumb {
	public enum Status {
		CONNECTED, DISCONNECTED
	}

	private final Status status;

	public ConnectivityEvent(Status status) {
		this.status = status;
	}

	@Override
	final String describe() {
		return "connectivity " + this.status;
	}
}
