/*
 * Shows the previous draw: a highlighted ticket count, a GraphMyTicket of six periods with a date
 * label, and a banner message chosen by where the user's graph line value falls. onCreateView
 * seeds the graph with six zero periods. Three onEventMainThread handlers then feed it: Points
 * updates the current draw event and the date, PointsHistoryIQ replaces the periods, and BannersIQ
 * stores the banners. Points and BannersIQ both rerun updateMessageBanner, which waits until both
 * are present.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.Banner;
import com.quadera.android.model.Points;
import com.quadera.android.model.PointsHistoryPeriod;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.GraphMyTicket;
import com.quadera.android.xmpp.BannersIQ;
import com.quadera.android.xmpp.PointsHistoryIQ;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the tickets of the previous draw as a graph with a banner message.
 */
@Deprecated
public final class TicketPreviousDrawFragment extends BaseFragment {

    TextView ticketsPrevCountText;

    TextView messageText;

    TextView graphDateText;

    GraphMyTicket graph;

    private BannersIQ banners;
    private Points points;
    ArrayList<PointsHistoryPeriod> events;
    private View messageLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_prievious_draw, container, false);
        
        ticketsPrevCountText = (TextView) v.findViewById(R.id.tvTicketPrevCount);
        this.ticketsPrevCountText.setText("0");
        //messages
        messageText = (TextView) v.findViewById(R.id.tvTicketsMessageText);
        messageLayout = v.findViewById(R.id.layoutTicketsMessage);
        
        //graph date
        graphDateText = (TextView) v.findViewById(R.id.tvGraphDate);
        this.graphDateText.setText("");
        
        //graph
        
        graph = (GraphMyTicket) v.findViewById(R.id.graphView);
        if (graph.getListEvents() != null) {
            graph.getListEvents().clear();
        }
        events = new ArrayList<PointsHistoryPeriod>();
        // Six zero placeholders give the graph a full set of slots before any history arrives.
        for (int i = 6; i > 0; i--) {
            final PointsHistoryPeriod event = new PointsHistoryPeriod("0", "0", "0");
            events.add(event);
        }       
        graph.setListEvents(events);

        return v;
    }

    private void updateMessageBanner() {
        if (banners == null || points == null) {
            return;
        }
        float value = graph.getLineValueYour();
        String message = null;
        for (Banner tmpBanner : this.banners.timeBanners) {
            // Ranges are half-open and the first match wins. For example, a value of 5 with
            // banners [0,5) and [5,10) picks the second one.
            if (tmpBanner.getTimeStart() <= value && value < tmpBanner.getTimeEnd()) {
                message = tmpBanner.getMsg();
                break;
            }
        }
        // No matching banner, or an empty message, hides the message area.
        if (TextUtils.isEmpty(message)) {
            messageLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    public final void onEventMainThread(Points points) {
       
    	// The same quantity string is built for the sentence and for the part to highlight, so
    	// both must produce identical text for the red span to be found.
    	ViewUtils.setHighlightedText(ticketsPrevCountText,
                String.format(getString(R.string.ticket_my_prev_you_earn), getResources().getQuantityString(R.plurals.ticket_tickets, points.getPoints(), points.getPoints())),
                getResources().getQuantityString(R.plurals.ticket_tickets, points.getPoints(), points.getPoints()),
                getResources().getColor(R.color.red));
        
        
        if (graph.getCurrentDrawEvent() != null) {
            graph.getCurrentDrawEvent().setPoints(String.valueOf(points.getPoints()));
            // updateLineValueYour runs while start still holds the raw time_left value; only
            // afterwards is start replaced with an absolute time.
            graph.getCurrentDrawEvent().setStart(points.getTime_left());
            graph.updateLineValueYour();
            
            
            Date date = new Date();
            // The 1000L keeps the multiplication in long arithmetic. For example, a time_left of
            // 3600 moves the date one hour ahead of now.
            date.setTime(date.getTime() + points.getTime_left()*1000L);
            graph.getCurrentDrawEvent().setStart((int) (date.getTime()/1000));
            // The label shows the month name and the year of that end time, in the default locale.
            SimpleDateFormat sdfDateFormat = new SimpleDateFormat("MMMM yyyy");
            String dateString = sdfDateFormat.format(date);
            graphDateText.setText(dateString);
        }
        // Points is stored after the graph is updated, so updateMessageBanner reads the new line
        // value.
        this.points = points;
        updateMessageBanner();
    }


    public final void onEventMainThread(PointsHistoryIQ historyPoints) {
    	
    	events.clear();
    	// From here events is the list held by the IQ, and the padding below adds to that same
    	// list.
    	events = historyPoints.history;
    	
        // pad the history up to six periods
        for (int i = 6-events.size(); i > 0; i--) {
            final PointsHistoryPeriod event = new PointsHistoryPeriod("0", "0", "0");
            events.add(event);
        }
        graph.setListEvents(events);
        graph.setLineValueWinners(historyPoints.getAveragePoints());
        graph.updateLineValueYour();
    }

    public final void onEventMainThread(BannersIQ event) {
        banners = event;
        updateMessageBanner();
    }
}
