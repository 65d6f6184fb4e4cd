package com.quadera.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ViewSwitcher;

import com.devspark.robototextview.widget.RobotoTextView;
import com.quadera.android.R;

public final class JClosure implements ViewSwitcher.ViewFactory {

    final MainTabsAdapter adapter;
    final Context context;

    public JClosure(MainTabsAdapter adapter, Context context) {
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
