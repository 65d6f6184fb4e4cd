// Stand-in for the Facebook SDK 4.x AccessToken: the current token lives in memory (none until set), trackers hear every change.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime) {
		this.token = accessToken;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
		this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(final AccessToken accessToken) {
		final AccessToken oldAccessToken;
		synchronized (AccessToken.class) {
			oldAccessToken = currentAccessToken;
			currentAccessToken = accessToken;
		}
		if (oldAccessToken == null ? accessToken == null : oldAccessToken.equals(accessToken)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
			}
		});
	}

	public static void refreshCurrentAccessTokenAsync() {
		AccessToken accessToken = getCurrentAccessToken();
		if (accessToken != null && accessToken.isExpired()) {
			setCurrentAccessToken(null);
		}
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
