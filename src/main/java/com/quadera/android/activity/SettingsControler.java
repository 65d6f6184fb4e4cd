/*
 * Shows one settings screen picked by the int extra "settings_fragment_key": each handled key adds
 * its fragment to the container and sets the title, while key 5 sends debug logs and closes. An
 * unknown or missing key does the same as 5. The fragment and title are set only on a fresh
 * create, and the toolbar is set up after the switch in every case.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.AboutFragment;
import com.quadera.android.fragment.AccountSettingsFragment;
import com.quadera.android.fragment.ChatSettingsFragment;
import com.quadera.android.fragment.FacebookSettingsFragment;
import com.quadera.android.fragment.FeedbackFragment;
import com.quadera.android.fragment.HelpFragment;
import com.quadera.android.fragment.MediaSettingsFragment;
import com.quadera.android.fragment.NotificationSettingsFragment;
import com.quadera.android.fragment.PrivacySettingsFragment;
import com.quadera.android.util.DebugUtils;

public class SettingsControler extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_controler);

        if (savedInstanceState == null) {
            // A missing extra gives -1, which falls to the default branch.
            int fragmentKey = getIntent().getIntExtra("settings_fragment_key", -1);
            Fragment fragment = null;
            // Keys 1 and 8 have no case, so they also reach the default branch.
            switch (fragmentKey) {
            case 0:
                fragment = new AccountSettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_account);
                break;
            case 2:
                fragment = new ChatSettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_chats);
                break;
            case 3:
                fragment = new PrivacySettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_privacy);
                break;
            case 4:
                fragment = new NotificationSettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_notifications);
                break;
            case 5:
            	// This key shows nothing: it sends logs and closes the screen.
            	DebugUtils.sendLogs();
            	this.finish();
            	break;
            case 6:
                fragment = new AboutFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_about);
                break;
            case 7:
                fragment = new HelpFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_help);
                break;
            case 9:
                fragment = new FeedbackFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_feedback);
                break;
            case 10:
                fragment = new FacebookSettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_facebook_title);
                break;
            case 11:
                fragment = new MediaSettingsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                setTitle(R.string.settings_media);
                break;
            // Unknown keys send logs and close, the same as key 5.
            default:
            	DebugUtils.sendLogs();
            	this.finish();
            }
        }
        //Initialize toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        refreshActionBar();

    }

    

}
