package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.TicketsMy;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;
import com.quadera.server.Draws;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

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
		TestSupport.waitFor("the tiers", () -> ((LinearLayout) home.findViewById(R.id.layoutTicketsPrizes)).getChildCount() == 3
				&& "16".equals(((TextView) home.findViewById(R.id.tvPrizesNumber)).getText().toString()));
		assertTrue(((TextView) home.findViewById(R.id.tvTicketEndDayName)).getText().toString().contains("7 days"));
		LinearLayout prizes = (LinearLayout) home.findViewById(R.id.layoutTicketsPrizes);
		TestSupport.waitFor("the tier names", () -> "Main prize".equals(((TextView) prizes.getChildAt(0).findViewById(R.id.tvInfo)).getText().toString()));
		assertEquals("Loyalty prizes", ((TextView) prizes.getChildAt(2).findViewById(R.id.tvInfo)).getText().toString());
		assertEquals("since " + java.time.Year.now(), ((TextView) home.findViewById(R.id.tvTicketsPeopleTitle)).getText().toString());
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
		Home home = openTickets("+447700900109");
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.tcktsMy).performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		ActivityController<TicketsMy> myTickets = Robolectric.buildActivity(TicketsMy.class, mine).setup();
		Thread.sleep(2100);
		myTickets.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor("the chatting time", () -> Draws.chattingSeconds(TestSupport.servers(), "+447700900109") >= 2);
	}

	private static void installSharingApp(String name) throws Exception {
		ComponentName app = new ComponentName(name, name + ".Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	@Test
	public void friendsWhoWonAreSharedThroughAllowedAppsAndDismissedAndAnOwnWinClosesItsOwnPanel() throws Exception {
		installSharingApp("com.whatsapp");
		installSharingApp("com.example.notes");
		TestSupport.quaderaContact("+447700900103", "+447700900104", "Ann");
		Draws.wonBy(TestSupport.servers(), "+447700900104");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		TestSupport.waitFor("the XMPP session", () -> XMPPService.isConnectedAndAuthenticated());
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(2);
		View panel = home.findViewById(R.id.layoutWonInfo);
		TestSupport.waitFor("the friends who won", () -> panel.getVisibility() == View.VISIBLE);
		assertEquals(1, ((RecyclerView) panel.findViewById(R.id.rvTabs)).getAdapter().getItemCount());
		assertEquals("Your friends won: you get 50 more tickets", ((TextView) panel.findViewById(R.id.tvWonInfoMessage)).getText().toString());

		shadowOf(home).clearNextStartedActivities();
		panel.findViewById(R.id.btFriendsWonShare).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Set<String> apps = new TreeSet<>();
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		apps.add(first.getPackage());
		for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			apps.add(((Intent) other).getPackage());
		}
		assertEquals("[com.quadera.android, com.whatsapp]", apps.toString());
		assertEquals(home.getString(R.string.share_text_friends_won), first.getStringExtra(Intent.EXTRA_TEXT));

		panel.findViewById(R.id.btWonInfoClose).performClick();
		TestSupport.waitFor("the panel dismissed", () -> panel.getVisibility() == View.GONE);
		assertTrue(SettingsPrefs.getBooleanPref("tikets_friends_won_close_key", false));

		Draws.wonBy(TestSupport.servers(), "+447700900103");
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(1);
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(2);
		View youWon = home.findViewById(R.id.layoutYouWon);
		TestSupport.waitFor("the You-won panel", () -> youWon.getVisibility() == View.VISIBLE);
		youWon.findViewById(R.id.btYouWonClose).performClick();
		assertEquals(View.GONE, youWon.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
	}
}
