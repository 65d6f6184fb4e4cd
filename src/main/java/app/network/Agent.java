package app.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Agent {
	private static final String PREFS = "app.network.crashes";
	private static final int MAX_BREADCRUMBS = 50;

	final Startup startup = new Startup();
	final Context context;
	final SdkSettings config;
	final RemoteConfig remoteConfig;
	boolean reportCrashesDirectly = true;
	final JSONArray breadcrumbs = new JSONArray();

	private Agent(Context context, SdkSettings config, String collectorUrl) {
		this.context = context;
		this.config = config;
		this.remoteConfig = new RemoteConfig(collectorUrl);
	}

	public static Agent start(Application application, SdkSettings config, String collectorUrl) {
		Agent agent = new Agent(application, config, collectorUrl);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(agent, Thread.getDefaultUncaughtExceptionHandler()));
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(application, agent));
		agent.startup.readyCondition.open();
		new Thread(agent.sendPendingCrashes()).start();
		return agent;
	}

	final void report(Breadcrumb event) {
		synchronized (this.breadcrumbs) {
			if (this.breadcrumbs.length() == MAX_BREADCRUMBS)
				this.breadcrumbs.remove(0);
			this.breadcrumbs.put(event.toJson());
		}
	}

	final void reportCrash(Throwable throwable) throws JSONException {
		SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray pending = new JSONArray(prefs.getString("pending", "[]"));
		pending.put(new CrashReport(throwable, Thread.currentThread().getId()).toJson());
		prefs.edit().putString("pending", pending.toString()).commit();
	}

	private Runnable sendPendingCrashes() {
		final SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String pending = prefs.getString("pending", null);
		final Agent agent = this;
		return new Runnable() {
			@Override
			public final void run() {
				try {
					if (pending == null || agent.config.isDisabled())
						return;
					PayloadBuilder payload = new PayloadBuilder(agent).put(PayloadKey.SDK_CRASHES.key, new JSONArray(pending));
					new UploadTask(payload, new RequestSender(new UrlBuilder(agent.remoteConfig.endpoints.collectorUrl, "/android_v2/handle_crashes").build()), new UploadTask.Callback() {
						@Override
						public final void onSent() {
							prefs.edit().remove("pending").commit();
						}
					}).run();
				} catch (Exception e) {
					InternalLog.error(e);
				}
			}
		};
	}

	static final class Startup {
		final ConditionVariable readyCondition = new ConditionVariable();
	}

	static final class RemoteConfig {
		final Endpoints endpoints;

		RemoteConfig(String collectorUrl) {
			this.endpoints = new Endpoints(collectorUrl);
		}
	}

	static final class Endpoints {
		final String collectorUrl;

		Endpoints(String collectorUrl) {
			this.collectorUrl = collectorUrl;
		}
	}

	abstract static class Breadcrumb {
		private final long time = System.currentTimeMillis();

		abstract String describe();

		final JSONObject toJson() {
			try {
				return new JSONObject().put("time", this.time).put("event", describe());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
