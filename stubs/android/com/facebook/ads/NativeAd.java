// Stand-in for the Facebook Audience Network 4.x NativeAd: every load ends in 'no fill', told to the listener asynchronously.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.EnumSet;

public class NativeAd implements Ad {
	public enum MediaCacheFlag {NONE, ICON, IMAGE}

	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private ImpressionListener impressionListener;
	private boolean loadRequested;

	private final Runnable noFill = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onError(NativeAd.this, AdError.NO_FILL);
			}
		}
	};

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setImpressionListener(ImpressionListener impressionListener) {
		this.impressionListener = impressionListener;
	}

	public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
		if (loadRequested) {
			throw new IllegalStateException("loadAd cannot be called more than once");
		}
		loadRequested = true;
		handler.post(noFill);
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void registerViewForInteraction(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public Image getAdIcon() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	@Override
	public void destroy() {
		handler.removeCallbacks(noFill);
		adListener = null;
		impressionListener = null;
	}
}
