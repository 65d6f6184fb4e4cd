/*
 * Answers each bind request with the binder of a newly created AccountAuthenticator.
 */
package com.quadera.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QuaderaAuthService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
