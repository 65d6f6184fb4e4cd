package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Chat;
import com.quadera.android.activity.Home;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

	@Test
	public void groupAndServiceMessagesGetTheirChatsAndALongTapDeletesOne() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900013");
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		XMPPTCPConnection bob = TestSupport.peer("+447700900014");
		String room = "climbers@muc.localhost";
		TestSupport.group(bob, room, "Climbers", "447700900013@localhost");
		Message hello = new Message(room, Message.Type.groupchat);
		hello.setBody("hello climbers");
		bob.sendStanza(hello);
		TestSupport.waitFor("the group's message", () -> ChatUtils.findVisibleItems(room).size() == 1);
		TestSupport.servers().serviceMessage("+447700900013", "Your voucher code is QV-1234", "QV-1234");
		TestSupport.waitFor("the service message", () -> ChatUtils.findVisibleItems("service@localhost").size() == 1);
		ChatItem said = ChatUtils.findVisibleItems(room).get(0);
		assertEquals("447700900014@localhost", said.senderJid);
		assertEquals("Climbers", App.getContactByJid(room).getName());
		assertEquals("QV-1234", ChatUtils.findVisibleItems("service@localhost").get(0).voucherCode);

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final RecyclerView list = (RecyclerView) home.findViewById(R.id.rvChatList);
		TestSupport.waitFor("the two chats", () -> list.getChildCount() >= 2);
		assertEquals("Your voucher code is QV-1234", text(list, 0, R.id.txtMessage));
		assertEquals("hello climbers", text(list, 1, R.id.txtMessage));
		list.getChildAt(0).findViewById(R.id.viewChatListItem).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatTxtReadOnly).getVisibility());
		RecyclerView bubbles = (RecyclerView) chat.findViewById(R.id.chatMessageList);
		TestSupport.waitFor("the voucher bubble", () -> bubbles.getChildCount() == 1);
		Spanned voucher = (Spanned) ((TextView) bubbles.getChildAt(0).findViewById(R.id.chatTxtMsgCont)).getText();
		voucher.getSpans(0, voucher.length(), ClickableSpan.class)[0].onClick(bubbles);
		assertEquals("QV-1234", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		assertTrue(list.getChildAt(1).findViewById(R.id.viewChatListItem).performLongClick());
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		TestSupport.waitFor("one chat left", () -> App.getDaoSession().getQuaderaChatListEntryDao().count() == 1 && list.getChildCount() == 1);
		assertEquals(0, ChatUtils.findVisibleItems(room).size());
		bob.disconnect();
	}

	private static String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
