package com.quadera.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.SettingsControler;
import com.quadera.android.activity.UrlView;
import com.quadera.android.base.BaseFragment;

public final class HelpFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_help, container, false);
        view.findViewById(R.id.btHelpFaq).setOnClickListener(this);
        view.findViewById(R.id.btHelpFeedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btHelpFaq) {
            startActivity(new Intent(getActivity(), UrlView.class).putExtra("url_web_view_value", 12)
                    .putExtra("url_custom", App.getServerUrl() + "/faq/")
                    .putExtra("url_custom_title", getString(R.string.settings_help_faq)));
        } else {
            startActivity(new Intent(getActivity(), SettingsControler.class).putExtra("settings_fragment_key", 9));
        }
    }
}
