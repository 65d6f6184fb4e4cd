/*
 * Supplies the main pager's tab fragments and drives the tickets tab's badge. Fragments are
 * created once in the constructor; instantiateItem and destroyItem queue add, attach and detach
 * operations on one shared transaction that finishUpdate commits. updateTicketsTab chooses between
 * a fireworks icon, a countdown icon and an animated ticket count, and may open a prize splash
 * screen and report the prize as seen through XMPPService. Lite mode drops the tickets tab, so
 * settings moves from index 3 to 2.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.devspark.robototextview.widget.RobotoTextView;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.SplashWon;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.fragment.ChatListFragment;
import com.quadera.android.fragment.ContactsFragment;
import com.quadera.android.fragment.SettingsFragment;
import com.quadera.android.fragment.TicketsFragment;
import com.quadera.android.model.Points;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.xmpp.XMPPService;

/** Tabs: chats, contacts, tickets (not in lite mode), settings. */
public final class MainTabsAdapter extends FragmentPagerAdapter {

    /**
     * These views belong to the hosting screen and must be set before updateTicketsTab or
     * animateTicketCount runs.
     */
    public TextSwitcher ticketsSwitcher;
    public ImageView prizeIcon;

    public TextView titleText;
    public TextView subtitleText;
    public ImageView backgroundIcon;

    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Batches fragment operations until finishUpdate; null when nothing is pending.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentFragment = null;
    public BaseFragment tabFragments[];

    public Context context;

    public MainTabsAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        // The array size must match getCount: 3 tabs in lite mode, 4 otherwise.
        tabFragments = new BaseFragment[App.isLiteMode() ? 3 : 4];
        fragmentManager = fm;
        this.context = context;
        tabFragments[0] = new ChatListFragment();
        tabFragments[1] = new ContactsFragment();
        if(!App.isLiteMode()) {
            tabFragments[2] = new TicketsFragment();
        }
        // Settings always takes the last slot.
        tabFragments[App.isLiteMode() ? 2 : 3] = new SettingsFragment();
    }

    /**
     * Inflates a custom view for the settings tab with its background drawable.
     */
    public static View createSettingsTabView(ViewGroup container, Context context) {
        View settingsTab = LayoutInflater.from(context).inflate(R.layout.main_tabs_settings, container, false);
        ImageView icon = (ImageView)settingsTab.findViewById(R.id.tab_icon);
        icon.setBackgroundResource(R.drawable.tab_settings_background);
        return settingsTab;
    }

    /**
     * Same tag format FragmentPagerAdapter uses, so fragments the FragmentManager restores are
     * found again by container id and position.
     */
    private static String makeSwitcherTag(int viewId, long fragmentId) {
        return "android:switcher:" + viewId + ":" + fragmentId;
    }

    @Override
    public Fragment getItem(int position) {
        return tabFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = position;
        String tag = makeSwitcherTag(container.getId(), itemId);
        // A fragment already registered under the tag, such as one restored after the activity is
        // recreated, is reattached instead of the instance in tabFragments.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {

            int pos = (int)itemId;

            fragment = tabFragments[pos];

            currentTransaction.add(container.getId(), fragment, makeSwitcherTag(container.getId(), itemId));
        }

        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    // ends the pending fragment transaction, if any
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after state is saved, and
            // executePendingTransactions applies it at once so fragment views exist when the pager
            // calls isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detached rather than removed, so the fragment stays in the manager and instantiateItem
        // can reattach it by tag.
        currentTransaction.detach((Fragment)object);
    }

    public void updateTicketsTab(Points points, PrizeDrawStatus prizeDrawStatus) {

        if(App.isLiteMode()) {
            return;
        }

        // A prize counts as unseen when its not-seen type is non-empty.
        boolean notSeenPrizeToSend = prizeDrawStatus != null && !TextUtils.isEmpty(prizeDrawStatus.getNotSeenType());

        if(notSeenPrizeToSend) {

            // The splash opens once: seenButNotSent is saved as true first, so later calls skip
            // the activity while the report is pending or has failed.
            if (!prizeDrawStatus.isSeenButNotSent()) {
                prizeDrawStatus.setSeenButNotSent(true);
                App.savePrizeDrawStatus(prizeDrawStatus);

                Intent i = new Intent(context, SplashWon.class);
                i.putExtra("prizeType", prizeDrawStatus.getNotSeenType());
                i.putExtra("prizeValue", prizeDrawStatus.getNotSeenValue());
                i.putExtra("prizeCurrency", prizeDrawStatus.getNotSeenCurrency());
                context.startActivity(i);
            }

            // Reported on every call while the prize stays unseen; success clears the sticky
            // status and saves it, which stops further reports, while errors are ignored and leave
            // it set.
            XMPPService.markSeen(true, new BackgroundTask.ResultCallback() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess(Object result) {

                    PrizeDrawStatus prizeDrawStatus = App.getEventBus().getStickyEvent(PrizeDrawStatus.class);
                    if(prizeDrawStatus != null) {
                        prizeDrawStatus.setSeenButNotSent(false);
                        prizeDrawStatus.setNotSeenType("");
                        App.savePrizeDrawStatus(prizeDrawStatus);
                    }
                }
            });
        }

        // With time left, the tab shows fireworks if the user has prizes and otherwise the ticket
        // count; with no points or no time left it shows the countdown icon.
        if(points != null && points.getTime_left() > 0) {

            //if we have a prize don't show points number but fireworks background
            if(prizeDrawStatus != null && prizeDrawStatus.getMyPrizes().size() > 0) {
                prizeIcon.setVisibility(View.VISIBLE);
                prizeIcon.setImageResource(R.drawable.tab_tickets_fireworks_background);
                ticketsSwitcher.setVisibility(View.INVISIBLE);
            }
            else {
                prizeIcon.setVisibility(View.INVISIBLE);
                ticketsSwitcher.setVisibility(View.VISIBLE);
                animateTicketCount(points.getPoints());
            }
        }
        else {
            prizeIcon.setVisibility(View.VISIBLE);
            prizeIcon.setImageResource(R.drawable.ic_other_ticketcountdown_normal);
            ticketsSwitcher.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched to views by each fragment's root view.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public int getCount() {
        // Must agree with the size of tabFragments.
        return App.isLiteMode() ? 3 : 4;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        String title = null;

        switch (position) {
            case 0:
                title = App.getInstance().getString(R.string.home_chats_tab);
                break;
            case 1:
                title = App.getInstance().getString(R.string.home_contacts_tab);
                break;
            case 2:
                // Index 2 is settings in lite mode and tickets otherwise.
                title = App.getInstance().getString(App.isLiteMode() ? R.string.home_settings_tab : R.string.home_tickets_tab);
                break;
            case 3:
                title = App.getInstance().getString(R.string.home_settings_tab);
                break;
        }

        return title;
    }

    /**
     * Switches to the new number while showing the changed style for one second; does nothing when
     * the shown text already equals newCount.
     */
    public void animateTicketCount(final int newCount) {

        try {
            TextView currentView = (TextView)ticketsSwitcher.getCurrentView();
            String currentText = currentView.getText().toString();

            // Text that is not a number, such as the empty text of a freshly made view, falls
            // through to the animation.
            if(Integer.valueOf(currentText) == newCount) {
                return;
            }
        } catch (NumberFormatException e) {
            //do nothing
        }

        ((RobotoTextView)ticketsSwitcher.getCurrentView()).setTextColor(context.getResources().getColorStateList(R.color.tab_tickets_background_changed));
        ticketsSwitcher.setBackgroundResource(R.drawable.tab_tickets_background_changed);
        ticketsSwitcher.setText(String.valueOf(newCount));

        // A Handler built without a looper uses the calling thread's looper, so this must run on a
        // looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the default background and text colour on whichever view is current
                // once the switch is done.
                ticketsSwitcher.setBackgroundResource(R.drawable.tab_tickets_background);
                ((RobotoTextView)ticketsSwitcher.getCurrentView()).setTextColor(context.getResources().getColorStateList(R.color.tab_tickets_background));
            }
        }, 1000);
    }

    /**
     * Builds the TextSwitcher's child views: Roboto typeface, centred text, and the changed colour
     * that the animation later resets.
     */
    public static final class TicketCountViewFactory implements ViewSwitcher.ViewFactory {

        final MainTabsAdapter adapter;
        final Context context;

        public TicketCountViewFactory(MainTabsAdapter adapter, Context context) {
            this.adapter = adapter;
            this.context = context;
        }

        @Override
        public final View makeView() {

            RobotoTextView t = new RobotoTextView(context);
            com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(t, com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(context, 6));

            t.setTextAppearance(context, R.style.Text_Body5);
            t.setGravity(Gravity.CENTER);

            t.setTextColor(context.getResources().getColorStateList(R.color.tab_tickets_background_changed));
            return t;
        }
    }
}
