package com.quadera.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.UnregisterIQ;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public final class AccountSettingsFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_account, container, false);
        ((TextView) view.findViewById(R.id.tvAccountPhoneNumber)).setText(SettingsPrefs.getStringPref("registration_phone_number", ""));
        view.findViewById(R.id.btDeleteAccount).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.settings_account_delete_confirm)
                .setPositiveButton(R.string.settings_account_delete, this).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackgroundTask<Object>(new BackgroundTask.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.clearAppData();
                App.getInstance().stopService(new Intent(App.getInstance(), XMPPService.class));
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), Registration.class));
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.settings_account_delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Object compute() throws SmackException, XMPPException {
                return XMPPService.connection.createPacketCollectorAndSend(new UnregisterIQ()).nextResultOrThrow();
            }
        }.start();
    }
}
