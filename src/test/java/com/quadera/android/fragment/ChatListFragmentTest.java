package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

	@Test
	public void chatListShowsChatsNewestFirstWithUnreadCounts() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900010");
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		String me = "447700900010@localhost";
		XMPPTCPConnection ann = TestSupport.peer("+447700900011");
		XMPPTCPConnection bob = TestSupport.peer("+447700900012");
		ChatManager.getInstanceFor(ann).createChat(me).sendMessage("hello from Ann");
		TestSupport.waitFor("Ann's first message", () -> App.getDaoSession().getQuaderaChatItemDao().count() == 1);
		Thread.sleep(1100);
		ChatManager.getInstanceFor(ann).createChat(me).sendMessage("are you there?");
		TestSupport.waitFor("Ann's messages", () -> App.getDaoSession().getQuaderaChatItemDao().count() == 2);
		Thread.sleep(1100);
		ChatManager.getInstanceFor(bob).createChat(me).sendMessage("hi, Bob here");
		TestSupport.waitFor("Bob's message", () -> App.getDaoSession().getQuaderaChatListEntryDao().count() == 2);

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvChatList);
		TestSupport.waitFor("the two chats", () -> list.getChildCount() >= 2);
		assertEquals("hi, Bob here", text(list, 0, R.id.txtMessage));
		assertEquals("1", text(list, 0, R.id.clistCounterUnreadMsg));
		assertEquals("are you there?", text(list, 1, R.id.txtMessage));
		assertEquals("2", text(list, 1, R.id.clistCounterUnreadMsg));
		ann.disconnect();
		bob.disconnect();
	}

	private static String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
