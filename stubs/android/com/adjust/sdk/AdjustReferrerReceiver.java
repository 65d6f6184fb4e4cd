// Stand-in for Adjust 4.0.x AdjustReferrerReceiver: hands the install referrer to Adjust.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			Adjust.setReferrer(referrer);
		}
	}
}
