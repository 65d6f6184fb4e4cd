/*
 * Reads each PDU of a received SMS broadcast. For messages whose display sender contains a fixed
 * lower-case word, it posts a sticky SmsCodeReceivedEvent with the body's first space-separated
 * token and the sender. Any exception during parsing is passed to App.reportException instead of
 * being thrown.
 */
package com.quadera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.quadera.android.holder.SmsCodeReceivedEvent;

import java.util.Locale;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (int n = 0; n < pdus.length; ++n) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[n]);
                    // Lower-casing with Locale.ENGLISH keeps the match independent of the device
                    // locale.
                    if (sms.getDisplayOriginatingAddress().toLowerCase(Locale.ENGLISH).contains("quadera")) {
                        // Example: the body "123456 is your code" yields "123456". Posting sticky
                        // lets a subscriber that registers later still receive the latest event.
                        App.getEventBus().postSticky(new SmsCodeReceivedEvent(sms.getDisplayMessageBody().split(" ")[0], sms.getDisplayOriginatingAddress()));
                    }
                }
            } catch (Exception e) {
                App.reportException(e);
            }
        }
    }
}
