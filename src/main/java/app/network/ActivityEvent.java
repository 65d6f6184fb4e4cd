package app.network;

public final class ActivityEvent extends Agent.Breadcrumb {
	public enum Type {
		RESUMED, STOPPED
	}

	private final Type type;
	private final String className;

	public ActivityEvent(Type type, String className) {
		this.type = type;
		this.className = className;
	}

	@Override
	final String describe() {
		return this.className + " " + this.type;
	}
}
