package com.quadera.android.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.PermissionUtils;

public final class InfoTextFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_text, container, false);
        view.findViewById(R.id.btInfoTextContinue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (PermissionUtils.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CONTACTS }, 0)) {
            next();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        next();
    }

    private void next() {
        Registration activity = (Registration) getActivity();
        if (App.isLiteMode()) {
            activity.showUserDetails(null, null, false);
        } else {
            activity.showFacebookConnect();
        }
    }
}
