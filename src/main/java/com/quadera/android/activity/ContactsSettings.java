/*
 * Contact sync settings screen. A switch stores whether automatic sync is on, a button starts a
 * manual sync, and a label shows the stored last sync time. A manual sync needs the XMPPService
 * binder, so the activity binds in onStart and unbinds in onStop, and the sync button stays
 * disabled until the service connects. Pressing sync without the contacts permission requests it
 * first; if it is granted, onRequestPermissionsResult starts the sync.
 */
package com.quadera.android.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.xmpp.XMPPService;

public class ContactsSettings extends BaseTitleActivity implements ServiceConnection, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView lastSyncText; // onCreate
    private Button syncButton; // onCreate
    private Switch syncSwitch; // onCreate

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private XMPPService.LocalBinder xmppBinder = null; // onServiceConnected // onServiceDisconnected

    private void showLastSyncDate() {
        // Falls back to the localized "never" string when no sync time has been stored.
        lastSyncText.setText(SettingsPrefs.getStringPref("last_Contacts_sync_date", App.getInstance().getString(R.string.sync_date_never)));
    }

    private void startSync() {
        JidUtils.syncContacts(xmppBinder, true);
        // The stored time records when the sync was started, not when it finished.
        SettingsPrefs.putStringPref("last_Contacts_sync_date", ViewUtils.getCurrentDate());
        showLastSyncDate();
        Toast.makeText(this, "Contact syncing started...", Toast.LENGTH_SHORT).show();
    }

    // called in onCreate
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Persists the switch state. It also fires from setChecked in onCreate, because the
        // listener is attached first, and then rewrites the stored value unchanged.
        SettingsPrefs.putBooleanPref("settings_contacts_sync", isChecked);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnSync) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                // Request code 1 is matched in onRequestPermissionsResult, which starts the sync
                // if the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                startSync();
            }
        } else if (v.getId() == R.id.btContactBlock) {
            startActivity(new Intent(this, BlockedContactsList.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        // set views
        syncSwitch = (Switch) findViewById(R.id.switchContactSync);
        syncButton = (Button) findViewById(R.id.btnSync);
        lastSyncText = (TextView) findViewById(R.id.txtLastSync);

        // add listeners
        syncSwitch.setOnCheckedChangeListener(this);
        // Defaults to enabled when no preference has been saved.
        syncSwitch.setChecked(SettingsPrefs.getBooleanPref("settings_contacts_sync", true));
        // The listener is attached now, but the button is disabled below until onServiceConnected
        // enables it.
        syncButton.setOnClickListener(this);

        // set states
        syncButton.setEnabled(false);
        showLastSyncDate();

        // block contacts
        findViewById(R.id.btContactBlock).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (PermissionUtils.allGranted(grantResults)) {
                    startSync();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        xmppBinder = (XMPPService.LocalBinder) service;
        // The sync relies on the binder, so the button is enabled only while the service is
        // connected.
        syncButton.setEnabled(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        xmppBinder = null;
        syncButton.setEnabled(false);
    }

    /* SERVICE */

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(ContactsSettings.this, XMPPService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(this);
        // Cleared here as well, because onServiceDisconnected is not called on a normal unbind.
        xmppBinder = null;
        super.onStop();
    }
}
