// Stand-in for Google Analytics' CampaignTrackingReceiver: keeps the install referrer (campaign) in memory.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	private static volatile String campaign;

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
			campaign = referrer;
		}
	}
}
