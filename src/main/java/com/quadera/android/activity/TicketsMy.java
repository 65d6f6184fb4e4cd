/*
 * Shows two ticket pages in a ViewPager with a two-button RadioGroup above it and keeps them in
 * step: a page change checks the matching button, and a checked button moves the pager. Page 0
 * pairs with segmentTicketsThis and page 1 with segmentTicketsPrev. On creation it also tells the
 * XMPP service that chatting started and requests points.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;

import com.quadera.android.R;
import com.quadera.android.adapter.ChatsContactsPagerAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.xmpp.XMPPService;

public class TicketsMy extends BaseTitleActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ChatsContactsPagerAdapter adapter;
    private ViewPager pager;
    private RadioGroup segmentControl;

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Checking a button fires onCheckedChanged, which sets the pager to the page it is already
        // on, so the two listeners do not keep calling each other. Positions other than 0 and 1
        // leave the buttons unchanged.
        switch (position) {
            case 0:
                segmentControl.check(R.id.segmentTicketsThis);
                break;
            case 1:
                segmentControl.check(R.id.segmentTicketsPrev);
                break;
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        switch (checkedId) {
            case R.id.segmentTicketsThis:
                pager.setCurrentItem(0);
                break;
            case R.id.segmentTicketsPrev:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tickets_my);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        adapter = new ChatsContactsPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.fragment_container);
        segmentControl = (RadioGroup) findViewById(R.id.segmentControl);

        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(this);
        segmentControl.setOnCheckedChangeListener(this);

        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        XMPPService.sendChattingStarted();
        XMPPService.requestPoints();
    }
}
