/*
 * Handles uncaught exceptions by waiting for the agent's startup to be ready and then marking the
 * app as crashed. Unless config is disabled, it then either uploads a crash report at once or
 * hands the throwable to the agent. Afterwards it passes the crash on to the previous handler.
 */
package app.network;

import org.json.JSONArray;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Agent agent;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Agent agent, Thread.UncaughtExceptionHandler defaultHandler) {
		this.agent = agent;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		try {
			if (agent.startup == null) {
				InternalLog.logNotStarted();
			} else {
				// Blocks the crashing thread until the startup ready condition opens.
				agent.startup.readyCondition.block();
				CrashState.setCrashed(agent.context, true);
				if (!agent.config.isDisabled()) {
					if (agent.reportCrashesDirectly) {
						CrashReport report = new CrashReport(throwable, Thread.currentThread().getId());
						JSONArray reports = new JSONArray().put(report.toJson());
						PayloadBuilder payload = new PayloadBuilder(agent).put(PayloadKey.SDK_CRASHES.key, reports);
						// run is called directly rather than scheduled, so the upload happens on
						// the crashing thread before the handler returns.
						new UploadTask(payload, new RequestSender(new UrlBuilder(agent.remoteConfig.endpoints.collectorUrl, "/android_v2/handle_crashes").build()), null).run();
					} else {
						agent.reportCrash(throwable);
					}
				}
			}
		} catch (ThreadDeath e) {
			throw e;
		} catch (Throwable t) {
			InternalLog.logCrashHandlingFailed();
		} finally {
			// Runs even when reporting fails, so the prior handler still sees the crash; another
			// CrashHandler is skipped so handlers of this type are not chained into each other.
			if ((this.defaultHandler != null) && (!(this.defaultHandler instanceof CrashHandler)))
				this.defaultHandler.uncaughtException(Thread.currentThread(), throwable);
		}
	}
}
