package com.quadera.android.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.model.BankDetailsField;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.model.Points;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {

	private static ActivityController<Home> loggedInHome(String phone) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(phone);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		return home;
	}

	private static void networkChanged(ConnectivityManager connectivity, NetworkInfo network) {
		shadowOf(connectivity).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		TestSupport.runXmppService();
	}

	@Test
	public void lostNetworkShowsTheLabelAndItsReturnReconnects() throws Exception {
		final Home home = loggedInHome("+447700900002").get();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		networkChanged(connectivity, null);
		XMPPService.getInstance().socket.close();
		TestSupport.waitFor("the no-connection label", () -> home.findViewById(R.id.connectionIndicatorLayout).getVisibility() == View.VISIBLE
				&& home.getString(R.string.no_connecting).equals(((TextView) home.findViewById(R.id.connectionIndicator)).getText().toString()));

		networkChanged(connectivity, network);
		TestSupport.waitFor("the new login", () -> XMPPService.isConnectedAndAuthenticated());
		TestSupport.waitFor("the label to hide", () -> home.findViewById(R.id.connectionIndicatorLayout).getVisibility() == View.GONE);
	}

	@Test
	public void comingBackToTheForegroundAfterTheRetryLimitReconnects() throws Exception {
		ActivityController<Home> home = loggedInHome("+447700900003");
		XMPPService.getInstance().reconnectLimitReached = true;
		XMPPService.connection.disconnect();

		home.pause().stop();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		home.start().resume();
		TestSupport.waitFor("the new login", () -> XMPPService.isConnectedAndAuthenticated());
	}

	/** Parses a stanza as the connection does, with the providers XMPPService registers. */
	private static IQ received(String... lines) throws Exception {
		return (IQ) PacketParserUtils.parseStanza(String.join("\n", lines));
	}

	@Test
	public void indentedRepliesReadAsCompactOnes() throws Exception {
		TestSupport.runXmppService();
		received("<iq type='result' id='k1'>",
				"  <query xmlns='quadera:appkey'>",
				"    <appkey expire='1700000000'>a1b2c3</appkey>",
				"  </query>",
				"</iq>");
		assertEquals("a1b2c3", SettingsPrefs.getStringPref("app_key", null));

		received("<iq type='result' id='p1'>",
				"  <query xmlns='quadera:points'>",
				"    <social_media_twitter value='1' points='3'/>",
				"    <social_media_google value='1' points='5'/>",
				"    <points>12</points>",
				"    <max_points>40</max_points>",
				"  </query>",
				"</iq>");
		Points points = App.loadPoints();
		assertEquals(12, points.getPoints());
		assertEquals(40, points.getMax_points());
		assertEquals(3, points.getSm_tw_points());
		assertEquals(5, points.getSm_google_points());

		PointsHistoryIQ history = (PointsHistoryIQ) received("<iq type='result' id='h1'>",
				"  <query xmlns='quadera:points:history'>",
				"    <period>",
				"      <start>1700000000</start>",
				"      <points>7</points>",
				"      <max_points>30</max_points>",
				"    </period>",
				"    <avg_points>7</avg_points>",
				"  </query>",
				"</iq>");
		assertEquals(7, history.history.get(0).getPoints());
		assertEquals(30, history.history.get(0).getMax_points());

		received("<iq type='result' id='s1'>",
				"  <query xmlns='quadera:static_values'>",
				"    <first_tier_prizes_name>Main prize</first_tier_prizes_name>",
				"    <seconds_per_point>60</seconds_per_point>",
				"  </query>",
				"</iq>");
		StaticValues values = App.loadStaticValues();
		assertEquals("Main prize", values.getFirstTier());
		assertEquals("60", values.getSecondsPerPoint());

		IQ seen = received("<iq type='result' id='c1'>",
				"  <query xmlns='quadera:pd_collect'>",
				"    <text>seen</text>",
				"    <type>won</type>",
				"  </query>",
				"</iq>");
		assertTrue(seen.toXML().toString().contains("<type>won</type>"));

		VersionIQ version = (VersionIQ) received("<iq type='result' id='v1'>",
				"  <query xmlns='quadera:version'>",
				"    <status>incorrect-version</status>",
				"  </query>",
				"</iq>");
		assertEquals("incorrect-version", version.status);
	}

	@Test
	public void repeatedAndMissingElementsAreReadAsSent() throws Exception {
		TestSupport.runXmppService();
		BannersIQ banners = (BannersIQ) received("<iq type='result' id='b1'><query xmlns='quadera:banners'><time>"
				+ "<banner interval_begin='0' interval_end='10' message='Keep chatting'/>"
				+ "<banner interval_begin='10' interval_end='20' message='Nearly there'/>"
				+ "</time></query></iq>");
		assertEquals(2, banners.timeBanners.size());
		assertEquals("Nearly there", banners.timeBanners.get(1).getMsg());

		received("<iq type='set' id='m1'><query xmlns='quadera:media:finished'><fileid>f1</fileid>"
				+ "<url>https://localhost:8443/media/download/f1</url><ext>jpg</ext><msgid>one</msgid></query></iq>");
		IQ progress = received("<iq type='set' id='m2'><query xmlns='quadera:media:finished'><msgid>two</msgid>"
				+ "<progress>50</progress></query></iq>");
		assertFalse(progress.toXML().toString().contains("f1"));

		ArchiveCountQuery archive = (ArchiveCountQuery) received("<iq type='result' id='a1'><query xmlns='urn:xmpp:mam:tmp'>"
				+ "<last>42</last></query></iq>");
		assertEquals("42", archive.last);
	}

	@Test
	public void bankDetailsWithAnAmpersandAreSentAsWritten() throws Exception {
		TestSupport.runXmppService();
		BankDetailsField holder = new BankDetailsField("account_holder_name", "Account holder", "", null, null, null,
				BankDetailsField.BankDetailsFieldType.TEXT);
		holder.setValue("Smith & Sons");
		UpdatePrizeDetailsIQ claim = new UpdatePrizeDetailsIQ("p1", "20",
				new BankDetailsFields(new ArrayList<>(Collections.singletonList(holder))));

		XmlPullParser parser = PacketParserUtils.getParserFor(claim.toXML().toString());
		while (parser.next() != XmlPullParser.END_DOCUMENT && !"item".equals(parser.getName())) {
		}
		assertEquals("Smith & Sons", parser.nextText());
	}
}
