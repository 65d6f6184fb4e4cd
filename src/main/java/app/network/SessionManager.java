package app.network;

public final class SessionManager {
	private static long sessionStart;

	public static synchronized void onForeground() {
		sessionStart = System.currentTimeMillis();
	}

	public static synchronized void onBackground(final Agent agent) {
		final long length = System.currentTimeMillis() - sessionStart;
		agent.report(new Agent.Breadcrumb() {
			@Override
			final String describe() {
				return "session ended after " + length + " ms";
			}
		});
	}
}
