package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.fragment.TicketsFragmentTest;
import com.quadera.android.view.GraphMyTicket;
import com.quadera.server.Draws;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketsMyTest {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, int button) throws Exception {
		shadowOf(from).clearNextStartedActivities();
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myTicketsShowHowEachWasEarnedAndTheHistory() throws Exception {
		Home home = TicketsFragmentTest.openTickets("+447700900111");
		String points = String.valueOf(Draws.points(TestSupport.servers(), "+447700900111"));
		TestSupport.waitFor("the ticket count", () -> ("You have " + points + " tickets").equals(text(home, R.id.tvTicketsMyEarn)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TicketsMy my = follow(home, R.id.tcktsMy);
		TestSupport.waitFor("my tickets", () -> ("You have " + points + " tickets").equals(text(my, R.id.tvTicketsMyEarn)));
		assertEquals("0 friends joined", text(my, R.id.tvTicketMyJoined));
		assertEquals("1", text(my, R.id.tvTicketMyInstallPoints));
		my.findViewById(R.id.ivTicketMyOpenClose).performClick();

		TicketHistory history = follow(my, R.id.llTicketMyGoHistory);
		TestSupport.waitFor("the tickets of this draw", () -> ("You earned " + points + " tickets").equals(text(history, R.id.tvTicketPrevCount)));
		assertEquals(Integer.parseInt(points), ((GraphMyTicket) history.findViewById(R.id.graphView)).getCurrentDrawEvent().getPoints());
		TicketHistory turned = Robolectric.buildActivity(TicketHistory.class, history.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void howToGetMoreShowsTheServersMultipliers() throws Exception {
		Home home = TicketsFragmentTest.openTickets("+447700900112");
		TicketHowToGet how = follow(home, R.id.llTicketGetMore);
		TestSupport.waitFor("the multipliers", () -> "20 tickets for each friend who joins".equals(text(how, R.id.tvTicketHowGetJoined)));
		assertEquals("1 ticket for every 1 minute of chatting", text(how, R.id.tvTicketHowGetUsing));
		assertEquals(InviteToQuadera.class, follow(how, R.id.btTicketHowGetTellPeople).getClass());
		shadowOf(how).clearNextStartedActivities();
		how.findViewById(R.id.btTicketGetChattingNow).performClick();
		Intent chat = shadowOf(how).getNextStartedActivity();
		assertEquals(Home.class.getName(), chat.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, chat.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
