/*
 * Shows ticket history by placing a TicketPreviousDrawFragment, tagged "ticket_history", into the
 * container below a toolbar.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.TicketPreviousDrawFragment;

public class TicketHistory extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_history);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        // Added only on first creation. commitAllowingStateLoss lets the commit go through even
        // after state was saved, and in that case the fragment may be lost on restore.
        if (savedInstanceState == null) {
            TicketPreviousDrawFragment prizeFragment = new TicketPreviousDrawFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, prizeFragment, "ticket_history").commitAllowingStateLoss();
        }
    }

}
