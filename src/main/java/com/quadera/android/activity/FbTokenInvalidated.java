/*
 * Prompts the user to reconnect Facebook after the access token has become invalid. Connect starts
 * a Facebook login with read permissions. The login result comes back through onActivityResult
 * into the app's shared callback manager, which calls the onSuccess, onError or onCancel
 * registered in onCreate. Success refreshes the token and closes the screen; an error refreshes it
 * and shows the exception text. Showing the screen resets a stored invalidation counter and logs
 * an analytics event.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.SettingsPrefs;

import java.util.Arrays;

public class FbTokenInvalidated extends BaseTitleActivity implements View.OnClickListener, FacebookCallback {


    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(final FacebookException exception) {
        AccessToken.refreshCurrentAccessTokenAsync();
        Toast.makeText(this, exception.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onSuccess(Object result) {
        AccessToken.refreshCurrentAccessTokenAsync();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login result to the callback manager registered in onCreate; without this,
        // the FacebookCallback methods are not invoked.
        App.getFacebookManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnConnect:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fb_connect);

        // Registers this activity on the shared manager; the callbacks above fire once
        // onActivityResult forwards results to it.
        LoginManager.getInstance().registerCallback(App.getFacebookManager(), this);

        final TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getString(R.string.facebook_reconnect_title));

        // Lite mode shows a different body text.
        if (App.isLiteMode()) {
            final TextView body = (TextView) findViewById(R.id.tvBody);
            body.setText(getString(R.string.facebook_reconnect_body_lite));
        } else {
            final TextView body = (TextView) findViewById(R.id.tvBody);
            body.setText(getString(R.string.facebook_reconnect_body));
        }

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConnect).setOnClickListener(this);

        // Resets the counter stored under "facebook_session_invalidated_counter" whenever the
        // prompt is shown.
        SettingsPrefs.putIntPref("facebook_session_invalidated_counter", 0);
        Localytics.tagEvent("FbTokenInvalidatedShown");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the token each time the screen comes back to the foreground.
        AccessToken.refreshCurrentAccessTokenAsync();
    }
}
