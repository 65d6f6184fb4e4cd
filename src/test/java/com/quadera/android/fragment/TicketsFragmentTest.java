package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.TicketsMy;
import com.quadera.android.xmpp.XMPPService;
import com.quadera.server.Draws;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TicketsFragmentTest {

	public static Home openTickets(String phone) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(phone);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		TestSupport.waitFor("the XMPP session", () -> XMPPService.isConnectedAndAuthenticated());
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(2);
		return home;
	}

	@Test
	public void ticketsTabShowsTheStoredPointsCountdownAndTiers() throws Exception {
		Home home = openTickets("+447700900101");
		String points = String.valueOf(Draws.points(TestSupport.servers(), "+447700900101"));
		TestSupport.waitFor("the ticket count", () -> ("You have " + points + " tickets").equals(((TextView) home.findViewById(R.id.tvTicketsMyEarn)).getText().toString()));
		TestSupport.waitFor("the tiers", () -> ((LinearLayout) home.findViewById(R.id.layoutTicketsPrizes)).getChildCount() == 3);
		assertTrue(((TextView) home.findViewById(R.id.tvTicketEndDayName)).getText().toString().contains("7 days"));
		assertEquals("16", ((TextView) home.findViewById(R.id.tvPrizesNumber)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static android.app.Activity follow(Home home, int button) throws Exception {
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(button).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	@Test
	public void rulesAndPastWinnersOpenFromTheTab() throws Exception {
		Home home = openTickets("+447700900102");
		String points = String.valueOf(Draws.points(TestSupport.servers(), "+447700900102"));
		TestSupport.waitFor("the ticket count", () -> ("You have " + points + " tickets").equals(((TextView) home.findViewById(R.id.tvTicketsMyEarn)).getText().toString()));
		String server = TestSupport.servers().getServerUrl();
		assertEquals(server + "/rules/gb", shadowOf((WebView) follow(home, R.id.tcktsRules).findViewById(R.id.wvUrlView)).getLastLoadedUrl());
		assertTrue(shadowOf((WebView) follow(home, R.id.tcktsWinners).findViewById(R.id.wvUrlView)).getLastLoadedUrl().startsWith(server + "/winners"));
	}

	@Test
	public void myTicketsCountsChattingTimeUntilTheAppGoesToTheBackground() throws Exception {
		Home home = openTickets("+447700900103");
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.tcktsMy).performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		ActivityController<TicketsMy> myTickets = Robolectric.buildActivity(TicketsMy.class, mine).setup();
		Thread.sleep(2100);
		myTickets.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor("the chatting time", () -> Draws.chattingSeconds(TestSupport.servers(), "+447700900103") >= 2);
	}
}
