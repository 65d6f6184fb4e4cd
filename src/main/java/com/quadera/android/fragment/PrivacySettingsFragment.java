/*
 * Shows two privacy switches, for read ("seen") receipts and for typing status. Each starts from
 * SettingsPrefs, and onCheckedChanged writes every change back at once. The typing row is made
 * visible and wired only when App.isTypingStatusEnabled() is true; otherwise its switch gets no
 * listener and stays as the layout defines it.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.SettingsPrefs;

public final class PrivacySettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener
{

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
    {
        switch (compoundButton.getId())
        {
        case R.id.swPrivacy:
            SettingsPrefs.putBooleanPref("settings_privacy_seen_key", isChecked);
            break;
        case R.id.swTyping:
            SettingsPrefs.putBooleanPref("settings_privacy_typing_key", isChecked);
            break;
        default:
            break;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_settings_privacy, container, false);

        final Switch seenSwitch = (Switch) view.findViewById(R.id.swPrivacy);
        // The stored value is applied before the listener is attached, so loading the screen
        // triggers no write.
        seenSwitch.setChecked(SettingsPrefs.getSeenReceiptsEnabled());
        seenSwitch.setOnCheckedChangeListener(this);

        if (App.isTypingStatusEnabled())
        {
            view.findViewById(R.id.llTyping).setVisibility(View.VISIBLE);

            final Switch typingSwitch = (Switch) view.findViewById(R.id.swTyping);
            typingSwitch.setChecked(SettingsPrefs.getTypingNotificationsEnabled());
            typingSwitch.setOnCheckedChangeListener(this);
        }

        return view;
    }
}
