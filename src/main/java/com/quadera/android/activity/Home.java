/*
 * Hosts the app's main screen: a tabbed ViewPager with a toolbar, a connection banner and tab
 * badges, shown only once a registration JID is stored (otherwise it hands off to Registration).
 * onCreate binds to XMPPService, checks Google Play services, starts GCM registration and asks for
 * contacts access. The service binder arrives later in onServiceConnected and is used to sync
 * contacts. Methods named onEventMainThread react to app event-bus messages, whether connection
 * status, points, prize draws, static values or refresh, by updating the banner, the tickets tab
 * and the ad holders, or by leaving for another screen. The contacts permission state is mirrored
 * onto tab 1's badge through updateBadgeCount.
 */
package com.quadera.android.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.adapter.MainTabsAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.ContactsFragment;
import com.quadera.android.holder.AccessTokenInvalidatedHolder;
import com.quadera.android.holder.ConnectionStatusEvent;
import com.quadera.android.model.ChatListAd;
import com.quadera.android.model.Points;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatListAdHolder;
import com.quadera.android.util.GcmRegistration;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.AlertDialogFragment;
import com.quadera.android.view.SlidingTabLayout;
import com.quadera.android.xmpp.XMPPService;

import java.util.Iterator;

public class Home extends BaseTitleActivity implements ServiceConnection
{
    private View connectionIndicatorLayout;
    private TextView connectionIndicator;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is the handle
     * JidUtils.syncContacts uses to reach the XMPP service.
     */
    private XMPPService.LocalBinder xmppBinder;
    private SlidingTabLayout tabLayout;
    private boolean pendingFlag = false;
    private MainTabsAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * The latest Points and PrizeDrawStatus are kept together so each update of the tickets tab
     * gets both; either stays null until its own event has arrived.
     */
    private Points points;
    private PrizeDrawStatus prizeDrawStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Binding happens before the registration check, so the binding exists on both paths and
        // onDestroy's unbindService always has a matching bind.
        bindService(new Intent(this.getApplicationContext(), XMPPService.class), this, Context.BIND_AUTO_CREATE);
        String registrationJid = SettingsPrefs.getStringPref("registration_jid", null);
        if (registrationJid == null)
        {
            startActivity(new Intent(this, Registration.class));
            // Finishing removes Home from the back stack, so leaving Registration does not return
            // to an empty home screen.
            finish();
        }
        else
        {
            setContentView(R.layout.activity_home);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            toolbar.setLogo(R.drawable.ic_quadera_logo);
            setTitle("");

            boolean gpsReady = true;
            String phone = SettingsPrefs.getStringPref("registration_phone_number", "");

            if (!TextUtils.isEmpty(phone))
            {
                // Analytics and crash-reporting SDKs receive a SHA-256 digest of the stored phone
                // number, never the number itself; an empty number skips all three calls.
                phone = AppUtils.hashText("SHA-256", phone);
                Localytics.setCustomerId(phone);
                com.crittercism.app.Crittercism.setUsername(phone);
                FlurryAgent.setUserId(phone);
            }

            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS)
            {
                gpsReady = false;
                // Recoverable results get a FIX_PLAY_SERVICES dialog carrying the result code;
                // unrecoverable ones get a REMOVE_USER dialog. Either way gpsReady is false, so
                // GCM registration is skipped.
                if (GooglePlayServicesUtil.isUserRecoverableError(result))
                {
                    String title;
                    String description;
                    String button;
                    switch (result)
                    {
                        // Each known recoverable code picks a matching install, update or enable
                        // text set; any other recoverable code falls to a generic problem message
                        // with an OK button.
                        case ConnectionResult.SERVICE_MISSING:
                            title = getString(R.string.common_google_play_services_install_title);
                            description = getString(R.string.google_play_services_install_text);
                            button = getString(R.string.common_google_play_services_install_button);
                            break;
                        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                            title = getString(R.string.common_google_play_services_update_title);
                            description = getString(R.string.google_play_services_update_text);
                            button = getString(R.string.common_google_play_services_update_button);
                            break;
                        case ConnectionResult.SERVICE_DISABLED:
                            title = getString(R.string.common_google_play_services_enable_title);
                            description = getString(R.string.google_play_services_enable_text);
                            button = getString(R.string.common_google_play_services_enable_button);
                            break;
                        default:
                            title = getString(R.string.google_play_services_problem_title);
                            description = getString(R.string.common_google_play_services_unknown_issue);
                            button = getString(R.string.ok);
                            break;
                    }

                    Bundle extras = new Bundle();
                    // The code travels in the dialog extras so onDialogPositive can choose between
                    // the settings page and the store listing.
                    extras.putInt("gps_result_code", result);
                    AlertDialogFragment.showAlertWithMessage(this, title, description, button, null,
                            AppConstants.DialogType.FIX_PLAY_SERVICES,
                            extras);
                }
                else
                {
                    AlertDialogFragment.showAlertWithMessage(this, getString(R.string.google_play_services_problem_title),
                            getString(R.string.google_play_services_not_supported_description),
                            getString(R.string.ok), null,
                            AppConstants.DialogType.REMOVE_USER, null);
                }
            }

            if (gpsReady)
            {
                GcmRegistration.getRegistrationId(this);
            }

            connectionIndicator = (TextView) findViewById(R.id.connectionIndicator);
            connectionIndicatorLayout = findViewById(R.id.connectionIndicatorLayout);

            tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pagerAdapter = new MainTabsAdapter(getSupportFragmentManager(), this);

            pager = (ViewPager) findViewById(R.id.homePager);
            // With a limit of 4, ViewPager keeps up to four pages on each side of the current one
            // alive instead of destroying them while swiping.
            pager.setOffscreenPageLimit(4);
            pager.setAdapter(pagerAdapter);
            tabLayout.tabViewLayoutId = R.layout.main_tabs_chat;
            tabLayout.tabViewTextViewId = 0;
            tabLayout.setViewPager(pager);

            pager.setCurrentItem(0);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageSelected(int position)
                {
                    // Tab 1 is assumed to hold the ContactsFragment. If the slot is empty or of
                    // another type, the exception is caught and only printed, so changing page
                    // does not crash.
                    try
                    {
                        ((ContactsFragment) pagerAdapter.tabFragments[1]).hideKeyboard();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state){}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            });

            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
            {
                @Override
                public int getIndicatorColor(int position)
                {
                    // Only the indicator under position 2 is red, and only outside lite mode;
                    // every other position, and position 2 in lite mode, uses yellow_600.
                    return (position == 2 && !App.isLiteMode()) ? getResources().getColor(R.color.red)
                            : getResources().getColor(R.color.yellow_600);
                }
            });

            App.getEventBus().getStickyEvent(ConnectionStatusEvent.class);
            App.getEventBus().getStickyEvent(PrizeDrawStatus.class);

            // Ask for contacts access unless a rationale should be shown first
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
            {
                // Request code 1 is the value onRequestPermissionsResult matches to start a
                // contacts sync and set tab 1's badge.
                PermissionUtils.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
            // Refreshes the Facebook access token in the background.
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    @Override
    public void onDialogPositive(DialogFragment dialog, AppConstants.DialogType dialogType, Bundle data)
    {
        if (dialogType == AppConstants.DialogType.FIX_PLAY_SERVICES)
        {
            // A disabled Play services app opens its app-details settings page, where it can be
            // re-enabled. Missing, outdated and other recoverable states open the Play Store
            // listing instead.
            if (data.getInt("gps_result_code") == ConnectionResult.SERVICE_DISABLED)
            {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.google.android.gms")));
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
            }
        }
        // Runs after the Play services branch and for every dialog type, so the base activity
        // still handles its own dialogs, such as REMOVE_USER.
        super.onDialogPositive(dialog, dialogType, data);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        xmppBinder = (XMPPService.LocalBinder) iBinder;
        // Contacts are synced here only when Home was launched from registration, READ_CONTACTS is
        // granted and the contact map is still empty. This avoids a second sync when contacts are
        // already loaded.
        if (getIntent().getBooleanExtra("fromRegistration", false))
        {
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS))
            {
                if (App.getContactMap().size() == 0)
                    JidUtils.syncContacts(xmppBinder, false);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        xmppBinder = null;
    }

    @Override
    protected void onDestroy()
    {
        unbindService(this);
        super.onDestroy();
    }

    public void onEventMainThread(AccessTokenInvalidatedHolder event)
    {
        startActivity(new Intent(this, FbTokenInvalidated.class));
    }

    public void onEventMainThread(RefreshEvent event)
    {
        // Removing the sticky copy stops the same refresh from being delivered again, and
        // re-selecting tab 0, to a later subscriber.
        App.getEventBus().removeStickyEvent(event);
        pager.setCurrentItem(0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ConnectionStatusEvent event)
    {
        // Statuses 2 and 3 show the banner with different texts; 5 and 6 both open
        // AccountIsLocked; 7 and 8 open their own screens; 9 wipes the account. Each of 5 through
        // 9 finishes Home, and any other value hides the banner.
        if (event.status == 2)
        {
            connectionIndicator.setText(getString(R.string.no_connecting));
            connectionIndicator.setVisibility(View.VISIBLE);
            connectionIndicatorLayout.setVisibility(View.VISIBLE);
        }
        else if (event.status == 3)
        {
            connectionIndicator.setText(getString(R.string.connecting));
            connectionIndicator.setVisibility(View.VISIBLE);
            connectionIndicatorLayout.setVisibility(View.VISIBLE);
        }
        else if (event.status == 5)
        {
            startActivity(new Intent(this, AccountIsLocked.class));
            finish();
        }
        else if (event.status == 6)
        {
            startActivity(new Intent(this, AccountIsLocked.class));
            finish();
        }
        else if (event.status == 7)
        {
            startActivity(new Intent(this, AccountRegisterOtherDevice.class));
            finish();
        }
        else if (event.status == 8)
        {
            startActivity(new Intent(this, VersionOutDate.class));
            finish();
        }
        else if (event.status == 9)
        {
            // The sticky event is removed before the data is cleared and the service stopped, so a
            // later subscriber does not receive the deletion status again.
            App.getEventBus().removeStickyEvent(event);
            AppUtils.clearAppData();
            stopService(new Intent(App.getInstance(), XMPPService.class));
            // The application context is used for the toast because this activity finishes right
            // after showing it.
            Toast.makeText(App.getInstance(), getString(R.string.account_deleted), Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            connectionIndicator.setVisibility(View.GONE);
            connectionIndicatorLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Points event)
    {
        points = event;
        // Passes the cached PrizeDrawStatus along, which may still be null if no draw status has
        // arrived yet.
        pagerAdapter.updateTicketsTab(points,prizeDrawStatus);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(PrizeDrawStatus event)
    {
        prizeDrawStatus = event;
        pagerAdapter.updateTicketsTab(points,prizeDrawStatus);
        // Prize images for the new draw status are handed to MediaCache for download as soon as
        // the status arrives.
        MediaCache.downloadPrizeImages(this, event);
    }

    public void onEventMainThread(StaticValues values)
    {
        // The provider is read before setAdLayout because the new layout can change it; comparing
        // the before and after values is how a provider switch is detected.
        AppConstants.AdProvider previousAdProvider = App.getAdsManager().getAdProvider();
        // The layout is saved to preferences as well as applied to the ads manager.
        SettingsPrefs.putIntPref("current_ad_layout", values.getAdLayout());
        App.getAdsManager().setAdLayout(values.getAdLayout());

        // if the ad provider has changed
        AppConstants.AdProvider newAdProvider = App.getAdsManager().getAdProvider();
        if (!previousAdProvider.equals(newAdProvider))
        {
            App.getAdsManager().setAdProvider(null);
            // remove all the ads that aren't from the same ad service as the current ad service
            for (ChatListAdHolder chatListAdHolder : App.getAdsManager().holders)
            {
                // Removal goes through the iterator, so deleting ads while traversing the list
                // does not throw ConcurrentModificationException.
                Iterator<ChatListAd> adIterator = chatListAdHolder.ads.iterator();
                while (adIterator.hasNext())
                {
                    ChatListAd chatListAd = adIterator.next();
                    if (!chatListAd.getAdProvider().equals(newAdProvider))
                    {
                        Logger.debug("ChatsRecycledViewAdapter", "removeAd()");
                        // Each ad is destroyed before it leaves its holder. For example, after a
                        // switch to provider B, a holder with ads from A, B and A keeps only the B
                        // ad.
                        chatListAd.destroyAd();
                        adIterator.remove();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Hides the contacts tab keyboard before the activity leaves the foreground; failures are
        // printed, not thrown, so onPause always reaches super.
        try
        {
            ((ContactsFragment) pagerAdapter.tabFragments[1]).hideKeyboard();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1:
                if (PermissionUtils.hasPermission(getBaseContext(), Manifest.permission.READ_CONTACTS))
                {
                    // Once access is granted, contacts are synced through the current binder and
                    // the badge is reset; a denial sets the -2 marker instead.
                    JidUtils.syncContacts(xmppBinder, false);
                    updateBadgeCount(1, 0);
                }
                else
                {
                    updateBadgeCount(1, -2);
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Permission is checked again on every resume because it can change in system settings
        // while Home is in the background.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS))
        {
            updateBadgeCount(1, -2);
        }
        else
        {
            updateBadgeCount(1, 0);
        }
    }

    /**
     * which 0 drives the title badge and which 1 the subtitle badge with its background icon; any
     * other value does nothing. Nothing happens if the adapter has not created the relevant views
     * yet. For example, updateBadgeCount(1, 3) shows "3" and hides the icon, while (1, 0) hides
     * and empties the text.
     */
    public final void updateBadgeCount(int which, int count)
    {
        switch (which)
        {
            case 0:
                if (pagerAdapter.titleText != null)
                {
                    // Zero and negative counts hide the title badge and clear its text.
                    if (count <= 0)
                    {
                        pagerAdapter.titleText.setVisibility(View.INVISIBLE);
                        pagerAdapter.titleText.setText("");
                    }
                    else
                    {
                        pagerAdapter.titleText.setVisibility(View.VISIBLE);
                        pagerAdapter.titleText.setText(String.valueOf(count));
                    }
                }

                break;
            case 1:
                if (pagerAdapter.subtitleText != null && pagerAdapter.backgroundIcon != null)
                {
                    // -2 marks missing contacts permission
                    if (count == -2)
                    {
                        // Only the icon is shown here; the subtitle text keeps whatever state it
                        // had before.
                        pagerAdapter.backgroundIcon.setVisibility(View.VISIBLE);
                    }
                    else if (count <= 0)
                    {
                        pagerAdapter.subtitleText.setVisibility(View.INVISIBLE);
                        pagerAdapter.subtitleText.setText("");
                        pagerAdapter.backgroundIcon.setVisibility(View.GONE);
                    }
                    else
                    {
                        pagerAdapter.subtitleText.setVisibility(View.VISIBLE);
                        pagerAdapter.subtitleText.setText(String.valueOf(count));
                        pagerAdapter.backgroundIcon.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    /**
     * A marker event with no data; when it reaches Home, its sticky copy is removed and the pager
     * returns to the first tab.
     */
    public static final class RefreshEvent
    {

    }
}
