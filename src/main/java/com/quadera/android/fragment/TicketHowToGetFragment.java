/*
 * Explains how tickets are earned, filling five text rows from the reward multipliers carried by a
 * StaticValues event. onCreateView inflates the layout, binds the two buttons and keeps the text
 * views in fields, and onEventMainThread later writes into them. Each row highlights its
 * ticket-count phrase in red via ViewUtils. One button opens the invite screen and is hidden when
 * sharing is disabled; the other returns to Home after posting a refresh event.
 */
package com.quadera.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.ViewUtils;

public class TicketHowToGetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are set in onCreateView and written by onEventMainThread, so that handler
     * expects the view to exist already.
     */
    private TextView joinedText;
    private TextView friendsText;
    private TextView usingText;
    private TextView usedDaysText;
    private TextView installText;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btTicketHowGetTellPeople:
                getActivity().startActivity(new Intent(getActivity(), InviteToQuadera.class));
                break;
            case R.id.btTicketGetChattingNow:
                // Posted sticky so Home still receives the refresh after it starts and registers
                // on the bus.
                App.getEventBus().postSticky(new Home.RefreshEvent());
                Intent i = new Intent(getActivity().getApplicationContext(), Home.class);
                // CLEAR_TOP removes activities stacked above an existing Home, and NEW_TASK is set
                // because the intent is built on the application context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ticket_how_to_get,
                container, false);

        view.findViewById(R.id.btTicketHowGetTellPeople)
                .setOnClickListener(this);
        view.findViewById(R.id.btTicketGetChattingNow)
                .setOnClickListener(this);

        joinedText = (TextView) view.findViewById(R.id.tvTicketHowGetJoined);
        friendsText = (TextView) view.findViewById(R.id.tvTicketHowGetFriends);
        usingText = (TextView) view.findViewById(R.id.tvTicketHowGetUsing);
        usedDaysText = (TextView) view.findViewById(R.id.tvTicketHowGetUsedDays);
        installText = (TextView) view.findViewById(R.id.tvTicketHowGetInstall);

        // With sharing disabled the invite button is removed from the layout instead of being
        // shown.
        if (!App.isSharingEnabled()) {
            view.findViewById(R.id.btTicketHowGetTellPeople).setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * For each row the same plural phrase is both inserted into the format string and passed as
     * the part to highlight, so it must appear in the result exactly as produced here.
     */
    public void onEventMainThread(StaticValues event) {
        // The multiplier picks the plural form and fills its number; for 3 the phrase uses the
        // plural form with 3.
        int joinedMulti = event.getFriendsJoinMultiplierInt();
        ViewUtils.setHighlightedText(joinedText,
                String.format(getString(R.string.tickets_hot_to_get_contact),
                        getResources().getQuantityString(R.plurals.ticket_tickets, joinedMulti, joinedMulti)),
                getResources().getQuantityString(R.plurals.ticket_tickets, joinedMulti, joinedMulti), getResources().getColor(R.color.red));

        int won_multi = event.getFriendsWonMultiplierInt();
        ViewUtils.setHighlightedText(friendsText,
                String.format(getString(R.string.tickets_hot_to_get_friend_won),
                        getResources().getQuantityString(R.plurals.ticket_tickets, won_multi, won_multi)),
                getResources().getQuantityString(R.plurals.ticket_tickets, won_multi, won_multi), getResources().getColor(R.color.red));

        // Show the chatting time per ticket in seconds, minutes or hours
        int seconds = event.getSecondsPerPointInt();
        // The ticket count is fixed at 1 and the time unit is chosen by size, with integer
        // division: 45 gives 45 seconds, 150 gives 2 minutes, 3599 gives 59 minutes, 5400 gives 1
        // hour, and 7200 gives 2 hours.
        if (seconds < 60) {
            ViewUtils.setHighlightedText(usingText,
                    String.format(getString(R.string.tickets_hot_to_get_time_chatting),
                            getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1),
                            getResources().getQuantityString(R.plurals.second, seconds, seconds)),
                    getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1), getResources().getColor(R.color.red));
        } else if ((seconds / 60) < 60) {
            // Reached for 60 through 3599 seconds, because seconds / 60 stays below 60 up to 3599.
            ViewUtils.setHighlightedText(usingText,
                    String.format(getString(R.string.tickets_hot_to_get_time_chatting),
                            getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1),
                            getResources().getQuantityString(R.plurals.minute, (seconds / 60), (seconds / 60))),
                    getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1), getResources().getColor(R.color.red));
        } else {
            // From 3600 seconds upward the time is shown in whole hours, and any remaining minutes
            // are dropped.
            ViewUtils.setHighlightedText(usingText,
                    String.format(getString(R.string.tickets_hot_to_get_time_chatting),
                            getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1),
                            getResources().getQuantityString(R.plurals.hour, (seconds / 3600), (seconds / 3600))),
                    getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1), getResources().getColor(R.color.red));
        }

        // Same pattern as the first two rows, with the days-in-usage multiplier as the ticket
        // count.
        int usage = event.getDaysInUsageMultiplierInt();
        ViewUtils.setHighlightedText(usedDaysText,
                String.format(getString(R.string.tickets_hot_to_get_days_usage),
                        getResources().getQuantityString(R.plurals.ticket_tickets, usage, usage)),
                getResources().getQuantityString(R.plurals.ticket_tickets, usage, usage), getResources().getColor(R.color.red));

        // The app-installed multiplier sets the ticket count shown in the install row.
        int install = event.getAppInstalledMultiplayerInt();
        ViewUtils.setHighlightedText(installText,
                String.format(getString(R.string.tickets_hot_to_get_install),
                        getResources().getQuantityString(R.plurals.ticket_tickets, install, install)),
                getResources().getQuantityString(R.plurals.ticket_tickets, install, install), getResources().getColor(R.color.red));

    }

}
