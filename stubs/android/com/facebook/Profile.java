// Stand-in for the Facebook SDK 4.x Profile: none until set, cleared on log-out.
package com.facebook;

import android.net.Uri;

public final class Profile {
	private static Profile currentProfile;

	private final String id;

	public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
		this.id = id;
	}

	public static synchronized Profile getCurrentProfile() {
		return currentProfile;
	}

	public static synchronized void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}

	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("https://graph.facebook.com/").buildUpon().appendPath(id).appendPath("picture")
				.appendQueryParameter("width", String.valueOf(width)).appendQueryParameter("height", String.valueOf(height)).build();
	}
}
