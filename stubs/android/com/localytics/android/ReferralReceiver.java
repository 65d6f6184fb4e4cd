// Stand-in for Localytics 3.x ReferralReceiver: keeps the install referrer in memory.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			Localytics.installReferrer = intent.getStringExtra("referrer");
		}
	}
}
