// Stand-in for Flurry Ads 6.x FlurryAdNative: every fetch ends in a FETCH error ('no fill'), told to the listener asynchronously.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class FlurryAdNative {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FlurryAdNativeListener listener;

	private final Runnable noFill = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 0);
			}
		}
	};

	public FlurryAdNative(Context context, String adSpace) {
	}

	public void setListener(FlurryAdNativeListener listener) {
		this.listener = listener;
	}

	public void fetchAd() {
		handler.post(noFill);
	}

	public boolean isReady() {
		return false;
	}

	public boolean isExpired() {
		return false;
	}

	public FlurryAdNativeAsset getAsset(String name) {
		return null;
	}

	public void setTrackingView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClicked(FlurryAdNative.this);
				}
			}
		});
	}

	public void destroy() {
		handler.removeCallbacks(noFill);
		listener = null;
	}
}
