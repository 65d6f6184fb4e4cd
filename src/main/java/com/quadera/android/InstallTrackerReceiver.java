/*
 * Passes each received broadcast, in a fixed order, to the campaign, referral and Adjust
 * receivers. Each receiver is created fresh for the call and gets the same context and intent.
 */
package com.quadera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.localytics.android.ReferralReceiver;

/**
 * Hands the received broadcast on to the receivers of each tracking SDK.
 */

public class InstallTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
        new ReferralReceiver().onReceive(context, intent);
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
