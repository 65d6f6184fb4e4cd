package com.quadera.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.MainTabsAdapter;

public final class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public int tabViewLayoutId;
    public int tabViewTextViewId;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabColorizer colorizer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public final void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public final void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    private View createTabView(PagerAdapter adapter, int position) {
        if (adapter instanceof MainTabsAdapter) {
            MainTabsAdapter tabsAdapter = (MainTabsAdapter) adapter;
            if (position == adapter.getCount() - 1) {
                return MainTabsAdapter.createSettingsTabView(tabStrip, getContext());
            }
            if (position == 2 && !App.isLiteMode()) {
                View ticketsTab = LayoutInflater.from(getContext()).inflate(R.layout.main_tabs_tickets, tabStrip, false);
                tabsAdapter.ticketsSwitcher = (TextSwitcher) ticketsTab.findViewById(R.id.tab_tickets_switcher);
                tabsAdapter.prizeIcon = (ImageView) ticketsTab.findViewById(R.id.tab_prize_icon);
                return ticketsTab;
            }
        }
        View tabView;
        TextView titleView = null;
        if (tabViewLayoutId != 0) {
            tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            titleView = (TextView) tabView.findViewById(tabViewTextViewId);
        } else {
            tabView = new TextView(getContext());
            ((TextView) tabView).setGravity(Gravity.CENTER);
        }
        if (titleView == null && tabView instanceof TextView) {
            titleView = (TextView) tabView;
        }
        if (titleView != null) {
            titleView.setText(adapter.getPageTitle(position));
        }
        return tabView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = createTabView(adapter, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView, params);
        }
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            tabStrip.onPageScrolled(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : 0xFFFFFFFF);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
