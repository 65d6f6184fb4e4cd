package com.quadera.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatsRecycledViewAdapterTest {

	@Test
	public void adSlotKeepsItsPlaceholderWhenTheNetworksAnswerNoFill() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900131");
		Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", XMPPService::isConnectedAndAuthenticated);
		java.util.List<XMPPTCPConnection> peers = new java.util.ArrayList<>();
		for (String phone : new String[] {"+447700900132", "+447700900133"}) {
			XMPPTCPConnection peer = TestSupport.peer(phone);
			peer.sendStanza(new Message(SettingsPrefs.getFullJid(), "hi from " + phone));
			peers.add(peer);
		}
		TestSupport.waitFor("two chats", () -> App.getDaoSession().getQuaderaChatListEntryDao().count() == 2);
		for (XMPPTCPConnection peer : peers) {
			peer.disconnect();
		}

		long start = System.currentTimeMillis();
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		TestSupport.waitFor("the Facebook ad ban", () -> SettingsPrefs.getLongPref("facebook_ad_ban_featch_time") > start);
		assertTrue(SettingsPrefs.getLongPref("facebook_ad_ban_featch_time") <= System.currentTimeMillis() + 30 * 1000);
		final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvChatList);
		TestSupport.waitFor("the two chats listed", () -> list.getAdapter().getItemCount() == 3);
		list.scrollToPosition(2);
		TestSupport.waitFor("the ad row", () -> list.findViewById(R.id.clistAd) != null);
		assertEquals(1, list.getAdapter().getItemViewType(2));
		assertEquals(View.VISIBLE, list.findViewById(R.id.adPlaceholderLayout).getVisibility());
		assertTrue(list.findViewById(R.id.adContainerLayout).getVisibility() != View.VISIBLE);
	}
}
