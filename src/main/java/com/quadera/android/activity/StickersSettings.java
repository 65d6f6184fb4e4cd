/*
 * Shows two sticker tabs, current and past, as action bar tabs over a ViewPager whose pages come
 * from ChatsContactsTicketsPagerAdapter. Tabs and pages stay in step both ways: selecting a tab
 * moves the pager, and swiping to a page selects its tab. Choosing a sticker set on either page
 * opens Stickers with that set, so Stickers shows the set's detail directly.
 */
package com.quadera.android.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quadera.android.R;
import com.quadera.android.adapter.ChatsContactsTicketsPagerAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.StickersSetListFragment;
import com.quadera.android.fragment.StickersSettingsFragment;
import com.quadera.android.model.StickersSet;

public class StickersSettings extends BaseTitleActivity implements ActionBar.TabListener, StickersSettingsFragment.OnStickerDynamicListSelected, StickersSetListFragment.OnStickerSetSelectedListener {

    private ViewPager pager;
    private ChatsContactsTicketsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stickers_settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new ChatsContactsTicketsPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.fragment_container);
        // Keeps up to two pages on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Tab position and page position are assumed to be the same index.
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The loop adds two tabs: index 0 is "current" and any other index is "past". Their order
        // must match the pager's page order, because positions are used to keep the two in step.
        for (int i = 0; i < 2; i++) {
            switch (i) {
                case 0:
                    getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.stickers_tab_current)).setTabListener(this));
                    break;
                default:
                    getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.stickers_tab_past)).setTabListener(this));
                    break;
            }
        }
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
    }

    @Override
    public void onStickerSelected(StickersSet stickersSet) {
        // Both listeners open Stickers the same way. The set travels as the "selected_sticker_set"
        // extra, which makes Stickers skip its library list.
        Intent intent = new Intent(getBaseContext(), Stickers.class);
        intent.putExtra("selected_sticker_set", stickersSet);
        startActivity(intent);
    }

    @Override
    public void onStickerSetSelected(StickersSet stickersSet) {
        Intent intent = new Intent(getBaseContext(), Stickers.class);
        intent.putExtra("selected_sticker_set", stickersSet);
        startActivity(intent);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
