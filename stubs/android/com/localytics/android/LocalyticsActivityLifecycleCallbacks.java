// Stand-in for Localytics 3.x LocalyticsActivityLifecycleCallbacks: integrates with the manifest's app key and opens a session while an activity is resumed.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	public LocalyticsActivityLifecycleCallbacks(Context context) {
		Localytics.integrate(context);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Localytics.openSession();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Localytics.closeSession();
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
