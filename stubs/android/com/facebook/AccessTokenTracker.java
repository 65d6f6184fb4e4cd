// Stand-in for the Facebook SDK 4.x AccessTokenTracker: tracking from construction, told of every current-token change on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		AccessTokenTracker[] copy;
		synchronized (trackers) {
			copy = trackers.toArray(new AccessTokenTracker[trackers.size()]);
		}
		for (AccessTokenTracker tracker : copy) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
