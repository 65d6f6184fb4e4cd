package app.network;

public final class AppStateEvent extends Agent.Breadcrumb {
	public enum State {
		FOREGROUND, BACKGROUND
	}

	private final State state;

	public AppStateEvent(State state) {
		this.state = state;
	}

	@Override
	final String describe() {
		return "app " + this.state;
	}
}
