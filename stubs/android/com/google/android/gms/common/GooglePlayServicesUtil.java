// Stand-in for Google Play services' GooglePlayServicesUtil: the services are available unless a test sets another answer.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private static int availability = ConnectionResult.SUCCESS;

	public static void setAvailability(int resultCode) {
		availability = resultCode;
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
	}
}
