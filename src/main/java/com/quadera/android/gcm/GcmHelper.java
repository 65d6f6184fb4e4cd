package com.quadera.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.Logger;

import java.io.IOException;

public final class GcmHelper {

    private static final long REGISTRATION_EXPIRY_MS = 7L * 24 * 60 * 60 * 1000;

    private GcmHelper() {
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putString("registration_id", registrationId)
                .putInt("app_version", AppUtils.getAppVersionCode(context))
                .putLong("on_server_expiration_time", System.currentTimeMillis() + REGISTRATION_EXPIRY_MS)
                .commit();
    }

    public abstract static class GcmRegistrationTask extends AsyncTask<String, Void, Object> {

        private final Context context;

        protected GcmRegistrationTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected final Object doInBackground(String... senderIds) {
            try {
                return GoogleCloudMessaging.getInstance(context).register(senderIds);
            } catch (IOException e) {
                onError(e);
                cancel(false);
                return null;
            }
        }

        protected void onError(Exception e) {
            Logger.error("GCM", "GCM registration failed", e);
        }

        public void onRegistrationIdReceived(String registrationId) {
            storeRegistrationId(context, registrationId);
        }
    }
}
