/*
 * Manages connecting a Facebook account and starting a friend sync over XMPP. Login goes through
 * LoginManager with this fragment registered as the callback in onCreate, using the manager from
 * App.getFacebookManager(). onActivityResult forwards activity results to that same manager, so
 * login outcomes arrive in onSuccess, onError or onCancel. The connect switch, the sync button and
 * the last-sync label are redrawn by three helpers from FacebookUtils.isLoggedIn and the
 * "last_facebook_sync_date" preference. Those helpers run after login changes, after events and
 * after dialog answers. Touches on the switch are intercepted so that disconnecting needs a
 * confirmation dialog.
 */
package com.quadera.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.activity.UrlView;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.holder.FacebookLoginHolder;
import com.quadera.android.holder.FacebookSyncHolder;
import com.quadera.android.util.FacebookUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.DialogCustomFragment;
import com.quadera.android.view.DialogInsideFragment;
import com.quadera.android.xmpp.XMPPService;

import java.util.Arrays;

public final class FacebookSettingsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
    FacebookCallback, DialogInsideFragment.DialogCallback {

  private TextView lastSyncDateView;

  private Button syncButton;

  private Switch connectSwitch;

  /**
   * All three update helpers check for null because callbacks and events can arrive before
   * onCreateView has bound the views.
   */
  private void updateLastSyncDate() {
    if (lastSyncDateView != null) {
      final String value = SettingsPrefs.getStringPref("last_facebook_sync_date", null);
      // A missing preference shows the "never" text. Otherwise the stored string is formatted by
      // ViewUtils.formatDate.
      final String syncDateText = value != null ? ViewUtils.formatDate(value) : getString(R.string.sync_date_never);
      lastSyncDateView.setText(syncDateText);
    }
  }

  private void updateSyncButton() {
    if (syncButton != null) {
      // Syncing needs a logged-in session, so the button is enabled only then.
      syncButton.setEnabled(FacebookUtils.isLoggedIn());
    }
  }

  private void updateConnectSwitch() {
    if (connectSwitch != null) {
      connectSwitch.setChecked(FacebookUtils.isLoggedIn());
    }
  }

  @Override
  public final void onError(final FacebookException exception) {
    // The callback can arrive after the fragment is detached, so the UI is touched only while it
    // is added to an activity.
    if (isAdded() && getActivity() != null) {
      AccessToken.refreshCurrentAccessTokenAsync();
      updateConnectSwitch();
      Toast.makeText(getContext(), exception.toString(), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public final void onNegativeClick(final AppConstants.DialogType dialogType) {
    // The disconnect dialog routes its disconnect choice here, so a negative answer logs out and
    // unchecks the switch.
    switch (dialogType) {
      case CONFIRM_FACEBOOK_DISCONNECT:
        FacebookUtils.logout();
        updateSyncButton();
        connectSwitch.setChecked(false);
        break;
      default:
        break;
    }
  }

  @Override
  public final void onPositiveClick(final AppConstants.DialogType dialogType, final Bundle data) {
    // Action 100 starts the login again, asking for public_profile and user_friends.
    if (data != null) {
      switch (data.getInt("action")) {
        case 100:
          LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
          break;
        default:
          break;
      }
    }
  }

  @Override
  public final void onSuccess(final Object result) {
    if (isAdded() && getActivity() != null) {
      updateConnectSwitch();
      updateSyncButton();
      AccessToken.refreshCurrentAccessTokenAsync();
    }
  }

  @Override
  public final void onCancel() {
    if (isAdded() && getActivity() != null) {
      updateConnectSwitch();
    }
  }

  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards the result to the manager registered in onCreate. Without this, login results never
    // reach onSuccess, onError or onCancel.
    App.getFacebookManager().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnSync:
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A sync starts only with a current token that has a non-empty user id and a non-empty
        // token string.
        if (accessToken != null && !TextUtils.isEmpty(accessToken.getUserId()) && !TextUtils.isEmpty(accessToken.getToken())) {
          // Without the user_friends permission, an access dialog is shown instead of syncing,
          // with this fragment as its target and request code 100.
          if (FacebookUtils.hasFacebookPermission("user_friends")) {
            Toast.makeText(getActivity(), getString(R.string.fb_sync_started), Toast.LENGTH_SHORT).show();
            XMPPService.sendFacebookToken(accessToken.getUserId(), accessToken.getToken(), false, true);
          } else {
            final DialogCustomFragment dialogFragment = DialogCustomFragment.newAccessDialog();
            dialogFragment.setTargetFragment(this, 100);
            dialogFragment.show(getFragmentManager(), "dialog");
          }
        }
        break;
      case R.id.tvLearnMore:
        final Intent intent = new Intent(getActivity(), UrlView.class);
        // Opens UrlView with a custom URL and title taken from string resources.
        intent.putExtra("url_web_view_value", 12);
        intent.putExtra("url_custom", getString(R.string.settings_facebook_learn_more_url));
        intent.putExtra("url_custom_title", getString(R.string.settings_facebook_learn_more_url_title));
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before any login call so that results are delivered to this fragment.
    LoginManager.getInstance().registerCallback(App.getFacebookManager(), this);
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_settings_facebook, container, false);
    // Lite mode only changes the sync info text. All the other controls are set up the same way.
    if (App.isLiteMode()) {
      ((TextView) view.findViewById(R.id.tvSyncInfo)).setText(R.string.settings_facebook_sync_info_lite);
    } else {
      ((TextView) view.findViewById(R.id.tvSyncInfo)).setText(R.string.settings_facebook_sync_info);
    }
    lastSyncDateView = (TextView) view.findViewById(R.id.tvLastSyncDate);
    syncButton = (Button) view.findViewById(R.id.btnSync);
    connectSwitch = (Switch) view.findViewById(R.id.swConnect);
    view.findViewById(R.id.tvLearnMore).setOnClickListener(this);
    syncButton.setOnClickListener(this);
    // A touch listener is used instead of a checked-change listener so the toggle can be blocked
    // before it happens.
    connectSwitch.setOnTouchListener(this);

    updateConnectSwitch();
    updateLastSyncDate();
    updateSyncButton();

    // Sent with no user id or token on every view creation.
    XMPPService.sendFacebookToken(null, null, false, false);
    AccessToken.refreshCurrentAccessTokenAsync();

    return view;
  }

  /**
   * Handles FacebookSyncHolder events by redrawing the last sync date.
   */
  public final void onEventMainThread(final FacebookSyncHolder event) {
    updateLastSyncDate();
  }

  /**
   * Handles FacebookLoginHolder events by redrawing the switch and the sync button.
   */
  public final void onEventMainThread(final FacebookLoginHolder event) {
    updateConnectSwitch();
    updateSyncButton();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Refreshes the token only when the fragment is resumed and visible to the user.
    // setUserVisibleHint covers the case where it is already resumed and becomes visible later.
    if (getUserVisibleHint()) {
      AccessToken.refreshCurrentAccessTokenAsync();
    }
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    boolean consumed = false;
    switch (v.getId()) {
      case R.id.swConnect:
        switch (android.support.v4.view.MotionEventCompat.getActionMasked(event)) {
          case MotionEvent.ACTION_UP:
            // If the switch is on, the touch is consumed so it stays checked until the dialog's
            // answer. If it is off, the touch is not consumed, so the switch flips on while login
            // starts, and onCancel or onError later reset it from the login state.
            if (connectSwitch.isChecked()) {
              DialogInsideFragment.showMessageDialog(this, getString(R.string.settings_facebook_disconnect_popup_title),
                  getString(R.string.settings_facebook_disconnect_popup_body),
                  getString(R.string.settings_facebook_disconnect_popup_stay_connected),
                  getString(R.string.settings_facebook_disconnect_popup_disconnect),
                  AppConstants.DialogType.CONFIRM_FACEBOOK_DISCONNECT, null);
              consumed = true;
            } else {
              LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            }
            break;
        }
        break;
      default:
        break;
    }

    return consumed;
  }

  @Override
  public final void setUserVisibleHint(final boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Refreshes the token when the fragment becomes visible after it has already resumed, which
    // onResume alone would miss.
    if (getUserVisibleHint() && isResumed()) {
      AccessToken.refreshCurrentAccessTokenAsync();
    }
  }
}
