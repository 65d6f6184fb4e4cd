/*
 * Shows its fixed layout under a toolbar and asks XMPPService to request static values each time
 * the activity is created.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.xmpp.XMPPService;

public class TicketHowToGet extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_how_to_get);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        XMPPService.requestStaticValues();
    }
}
