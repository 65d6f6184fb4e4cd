// Stand-in for the Facebook Audience Network 4.x AdChoicesView: an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
	public AdChoicesView(Context context, NativeAd nativeAd) {
		super(context);
	}
}
