// Stand-in for Flurry Ads 6.x FlurryAdNativeAsset: a named text asset shown in a TextView.
package com.flurry.android.ads;

import android.view.View;
import android.widget.TextView;

public final class FlurryAdNativeAsset {
	private final String value;

	FlurryAdNativeAsset(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void loadAssetIntoView(View view) {
		if (view instanceof TextView) {
			((TextView) view).setText(value);
		}
	}
}
