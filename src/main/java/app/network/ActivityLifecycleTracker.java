/*
 * Follows Android activity callbacks to tell when the app moves between foreground and background,
 * and reports this and connectivity through the reporter. Starts minus stops are counted, and a
 * count of zero on a stop marks the app as in the background. After that, the next resume reports
 * FOREGROUND and calls SessionManager.onForeground. A stop caused by a configuration change sets a
 * flag, so the following resume is only logged. Each resume registers a connectivity receiver on
 * the activity, and a pause unregisters it when the flag shows it is registered.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

@SuppressLint({ "NewApi" })
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private ConnectivityReceiver connectivityReceiver;
	private Context context;
	private Agent reporter;
	// Goes up on start and down on stop; reaching zero on a stop that is not a configuration
	// change means no activity is visible.
	private int activityCount = 0;
	// Set by a configuration-change stop so the matching resume reports neither foreground nor an
	// activity resume.
	private boolean configChanging = false;
	private boolean receiverRegistered = false;
	// Makes the initial connectivity status be reported only once per tracker, on the first entry
	// to foreground.
	private boolean connectivityReported = false;
	// Starts true so the very first resume reports FOREGROUND.
	private boolean background = true;

	public ActivityLifecycleTracker(Context context, Agent reporter) {
		this.context = context;
		this.reporter = reporter;
		this.connectivityReceiver = new ConnectivityReceiver(context, reporter);
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		try {
			if ((activity != null) && (this.receiverRegistered)) {
				activity.unregisterReceiver(this.connectivityReceiver);
				this.receiverRegistered = false;
			}
			return;
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			InternalLog.error(t);
		}
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		try {
			if (activity != null) {
				if (this.configChanging) {
					InternalLog.logConfigurationChange();
					this.configChanging = false;
				} else if (this.background) {
					this.background = false;
					this.reporter.report(new AppStateEvent(AppStateEvent.State.FOREGROUND));

					SessionManager.onForeground();
					if (!this.connectivityReported) {
						this.connectivityReported = true;
						ConnectionType connectionType = new ConnectivityChecker(this.context).getConnectionType();
						// UNKNOWN sends nothing; NOT_CONNECTED maps to DISCONNECTED and any other
						// type maps to CONNECTED.
						if (connectionType != ConnectionType.UNKNOWN) {
							if (connectionType == ConnectionType.NOT_CONNECTED)
								this.reporter.report(new ConnectivityEvent(ConnectivityEvent.Status.DISCONNECTED));
							else {
								this.reporter.report(new ConnectivityEvent(ConnectivityEvent.Status.CONNECTED));
							}
						}
					}
				} else {
					this.reporter
							.report(new ActivityEvent(ActivityEvent.Type.RESUMED, activity.getClass().getName()));
				}

				// Registration runs on every resume branch, configuration changes included, and
				// onActivityPaused undoes it.
				IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
				filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
				activity.registerReceiver(this.connectivityReceiver, filter);
				this.receiverRegistered = true;
			}
			return;
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			InternalLog.error(t);
		}
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		this.activityCount += 1;
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		if (activity != null) {
			try {
				// Decremented before the checks, so a configuration-change stop also lowers the
				// count and the recreated activity's start raises it again.
				this.activityCount -= 1;

				if (activity.isChangingConfigurations()) {
					InternalLog.logConfigurationChange();
					this.configChanging = true;
				} else if (this.activityCount == 0) {
					this.background = true;
					this.reporter.report(new AppStateEvent(AppStateEvent.State.BACKGROUND));
					SessionManager.onBackground(this.reporter);
				} else {
					this.reporter.report(new ActivityEvent(ActivityEvent.Type.STOPPED, activity.getClass().getName()));
				}
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {
				InternalLog.error(t);
			}
		}
	}
}
