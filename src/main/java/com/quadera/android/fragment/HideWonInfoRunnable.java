/*
 * Hides the tickets tab's friends-won panel; it is run on the UI thread after markSeen succeeds.
 */
package com.quadera.android.fragment;

import android.view.View;

final class HideWonInfoRunnable implements Runnable {
    final TicketsFragment ticketsFragment;

    HideWonInfoRunnable(TicketsFragment fragment) {
        this.ticketsFragment = fragment;
    }

    @Override
    public void run() {
        ticketsFragment.wonInfoLayout.setVisibility(View.GONE);
    }
}
