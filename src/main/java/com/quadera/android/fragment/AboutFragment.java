package com.quadera.android.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.activity.SettingsControler;
import com.quadera.android.activity.UrlView;
import com.quadera.android.base.BaseFragment;

public final class AboutFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.tvAboutVersion)).setText(getString(R.string.settings_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
        }
        view.findViewById(R.id.btAboutQuadera).setOnClickListener(this);
        view.findViewById(R.id.btAboutSendLogs).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btAboutQuadera) {
            startActivity(new Intent(getActivity(), UrlView.class).putExtra("url_web_view_value", 11));
        } else {
            startActivity(new Intent(getActivity(), SettingsControler.class).putExtra("settings_fragment_key", 5));
        }
    }
}
