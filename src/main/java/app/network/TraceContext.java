package app.network;

public final class TraceContext {
	private static final ThreadLocal<String> CURRENT = new ThreadLocal<String>();

	public static boolean isActive() {
		return CURRENT.get() != null;
	}

	public static String current() {
		return CURRENT.get();
	}
}
