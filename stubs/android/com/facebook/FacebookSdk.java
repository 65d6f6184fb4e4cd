// Stand-in for the Facebook SDK 4.x FacebookSdk: reads the application id from the manifest, no network.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static volatile Context applicationContext;
	private static volatile String applicationId;

	public static synchronized void sdkInitialize(Context context) {
		if (applicationContext != null) {
			return;
		}
		applicationContext = context.getApplicationContext();
		try {
			ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			Object id = ai.metaData == null ? null : ai.metaData.get(APPLICATION_ID_PROPERTY);
			if (id instanceof String && ((String) id).toLowerCase().startsWith("fb")) {
				applicationId = ((String) id).substring(2);
			} else if (id instanceof String) {
				applicationId = (String) id;
			} else if (id != null) {
				throw new FacebookException("App Ids cannot be directly placed in the manifest. They must be prefixed by 'fb' or be placed in the string resource file.");
			}
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
