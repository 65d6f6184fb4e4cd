package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.SettingsPrefs;

public final class MediaSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private static final int[] SWITCH_IDS = { R.id.swMediaPhotoWifi, R.id.swMediaPhotoMobile, R.id.swMediaVideoWifi,
            R.id.swMediaVideoMobile, R.id.swMediaAudioWifi, R.id.swMediaAudioMobile };
    private static final String[] KEYS = { "settings_media_photo_wifi_key", "settings_media_photo_mobile_key",
            "settings_media_video_wifi_key", "settings_media_video_mobile_key", "settings_media_audio_wifi_key",
            "settings_media_audio_mobile_key" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_media, container, false);
        boolean[] values = { SettingsPrefs.getAutoDownloadPhotoWifi(), SettingsPrefs.getAutoDownloadPhotoMobile(),
                SettingsPrefs.getAutoDownloadVideoWifi(), SettingsPrefs.getAutoDownloadVideoMobile(),
                SettingsPrefs.getAutoDownloadAudioWifi(), SettingsPrefs.getAutoDownloadAudioMobile() };
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            Switch mediaSwitch = (Switch) view.findViewById(SWITCH_IDS[i]);
            mediaSwitch.setChecked(values[i]);
            mediaSwitch.setTag(KEYS[i]);
            mediaSwitch.setOnCheckedChangeListener(this);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.putBooleanPref((String) compoundButton.getTag(), isChecked);
    }
}
