package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.adapter.ChatAdapter;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.QuaderaChatListEntryDao;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.MessageStatusIQ;
import com.quadera.android.xmpp.XMPPService;

import de.greenrobot.dao.Property;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChatTest {

	private XMPPTCPConnection other;
	private String otherJid;
	private String ownJid;
	private ActivityController<Chat> screen;
	private final List<String> typing = new CopyOnWriteArrayList<>();

	@After
	public void stop() {
		other.disconnect();
	}

	private Chat openChat(String ownPhone, String otherPhone) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(ownPhone);
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		ownJid = SettingsPrefs.getFullJid();
		other = TestSupport.peer(otherPhone);
		otherJid = otherPhone.substring(1) + "@localhost";
		other.registerIQRequestHandler(new AbstractIqRequestHandler("query", "quadera:chat:status:x:1", IQ.Type.set, IQRequestHandler.Mode.sync) {
			@Override
			public IQ handleIQRequest(IQ iq) {
				typing.add(iq.toXML().toString());
				return IQ.createResultIQ(iq);
			}
		});
		App.persistContact(new Contact(otherJid, "Bob"), false);
		screen = Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra("contact", otherJid)).setup();
		return screen.get();
	}

	private Chat reopen() {
		return Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra("contact", otherJid)).setup().get();
	}

	private static RecyclerView bubbles(Chat chat) {
		return (RecyclerView) chat.findViewById(R.id.chatMessageList);
	}

	private static View bubble(Chat chat, String text) throws Exception {
		TestSupport.waitFor("the bubbles laid out", () -> !bubbles(chat).hasPendingAdapterUpdates()
				&& bubbles(chat).getChildCount() == bubbles(chat).getAdapter().getItemCount());
		RecyclerView list = bubbles(chat);
		ChatAdapter adapter = (ChatAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (text.equals(adapter.getMessage(i).text)) {
				return list.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		throw new AssertionError("no bubble " + text);
	}

	/** Taps an item of the selection bar the long-press opened. */
	private static void selectionAction(Chat chat, int id) throws Exception {
		Field mode = Chat.class.getDeclaredField("actionMode");
		mode.setAccessible(true);
		ActionMode actionMode = (ActionMode) mode.get(chat);
		assertTrue(chat.onActionItemClicked(actionMode, actionMode.getMenu().findItem(id)));
	}

	private static void type(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.chatEditMessage)).setText(text);
		chat.findViewById(R.id.chatBtnSend).performClick();
	}

	private void send(String namespace, String to, String content) throws Exception {
		IQ iq = new IQ("query", namespace) {
			@Override
			protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
				xml.rightAngleBracket().append(content);
				return xml;
			}
		};
		iq.setType(IQ.Type.set);
		iq.setTo(to);
		other.createPacketCollectorAndSend(iq).nextResultOrThrow();
	}

	private void status(String attribute, String messageId) throws Exception {
		send("quadera:chat:status", "localhost", "<chat jid='" + ownJid + "' " + attribute + "='" + messageId + "'/>");
	}

	private static ChatItem only(String jid) {
		List<ChatItem> items = ChatUtils.findVisibleItems(jid);
		assertEquals(1, items.size());
		return items.get(0);
	}

	/** Reads the flag from the table: another thread's clear can leave an older copy of the row in the session. */
	private static boolean stored(String messageId, Property flag) {
		return App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.MessageId.eq(messageId), flag.eq(true)).count() == 1;
	}

	@Test
	public void typedTextReachesTheOtherPhoneAndIsMarkedDeliveredThenSeen() throws Exception {
		Chat chat = openChat("+447700901001", "+447700901002");
		PacketCollector inbox = other.createPacketCollector(stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
		type(chat, "   ");
		type(chat, "hello Bob");
		TestSupport.waitFor("the typing status", () -> typing.size() == 2);
		assertTrue(typing.get(0), typing.get(0).contains("type='typing' senderJid='" + ownJid + "'"));
		assertTrue(typing.get(1), typing.get(1).contains("type='chat'"));
		Message received = (Message) inbox.nextResult(20000);
		assertEquals("hello Bob", received.getBody());
		TestSupport.waitFor("the archive's confirm", () -> only(otherJid).sent);
		assertEquals(received.getStanzaId(), only(otherJid).messageId);
		status("received", received.getStanzaId());
		TestSupport.waitFor("delivered", () -> stored(received.getStanzaId(), QuaderaChatItemDao.Properties.Delivered));
		assertFalse(stored(received.getStanzaId(), QuaderaChatItemDao.Properties.Seen));
		status("seen", received.getStanzaId());
		TestSupport.waitFor("seen", () -> stored(received.getStanzaId(), QuaderaChatItemDao.Properties.Seen));
	}

	@Test
	public void incomingTextAppearsInTheOpenChat() throws Exception {
		Chat chat = openChat("+447700901003", "+447700901004");
		send("quadera:chat:status:x:1", ownJid, "<action type='typing' senderJid='" + otherJid + "'/>");
		TestSupport.waitFor("the typing line", () -> chat.findViewById(R.id.chatTxtTyping).getVisibility() == View.VISIBLE);
		other.sendStanza(new Message(ownJid, "hi there"));
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatMessageList);
		TestSupport.waitFor("the bubble", () -> list.getAdapter().getItemCount() == 1);
		assertEquals("hi there", only(otherJid).text);
	}

	/** Nothing in the app sends a sticker (no sticker panel in Chat); one the other account sends reaches this one. */
	@Test
	public void stickerFromTheOtherAccountShowsAsSharedSticker() throws Exception {
		Chat chat = openChat("+447700901021", "+447700901022");
		Message sticker = new Message(ownJid);
		sticker.addExtension(new ExtensionElement() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return "quadera:media";
			}

			public CharSequence toXML() {
				return "<x xmlns='quadera:media' type='sticker'><url>file:///android_asset/stickers/set1/1.png</url></x>";
			}
		});
		other.sendStanza(sticker);
		TestSupport.waitFor("the sticker", () -> bubbles(chat).getAdapter().getItemCount() == 1);
		assertEquals(AppConstants.ChatItemType.ITEM_STICKER, only(otherJid).getItemType());
		assertEquals("file:///android_asset/stickers/set1/1.png", only(otherJid).url);
		TestSupport.waitFor("the chat list line", () -> App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(otherJid),
				QuaderaChatListEntryDao.Properties.LastMessage.eq(chat.getString(R.string.chat_shared_sticker))).count() == 1);
	}

	@Test
	public void selectedMessagesAreCopiedForwardedAndHiddenForGood() throws Exception {
		Chat chat = openChat("+447700901005", "+447700901006");
		other.sendStanza(new Message(ownJid, "code 1234"));
		other.sendStanza(new Message(ownJid, "second"));
		TestSupport.waitFor("two bubbles", () -> bubbles(chat).getAdapter().getItemCount() == 2);
		assertTrue(bubble(chat, "code 1234").performLongClick());
		selectionAction(chat, R.id.chat_menu_copy);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(chat.getString(R.string.copy_text_message), ShadowToast.getTextOfLatestToast());
		bubble(chat, "second").performLongClick();
		selectionAction(chat, R.id.chat_menu_forward);
		Intent chooser = shadowOf(chat).getNextStartedActivity();
		assertEquals("second", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		bubble(chat, "code 1234").performLongClick();
		selectionAction(chat, R.id.chat_menu_hide);
		TestSupport.waitFor("one bubble", () -> bubbles(chat).getAdapter().getItemCount() == 1);
		Chat again = reopen();
		TestSupport.waitFor("the reopened chat", () -> bubbles(again).getAdapter().getItemCount() == 1);
		assertEquals("second", only(otherJid).text);

		assertTrue(shadowOf(again).clickMenuItem(R.id.chat_menu_shortcut));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(otherJid, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("jid"));
		assertTrue(shadowOf(again).clickMenuItem(R.id.chat_menu_clear));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("an empty chat", () -> bubbles(again).getAdapter().getItemCount() == 0);
	}

	@Test
	public void mutedChatPostsNoNotification() throws Exception {
		Chat chat = openChat("+447700901007", "+447700901008");
		assertTrue(shadowOf(chat).clickMenuItem(R.id.chat_menu_mute));
		assertFalse(App.getContactByJid(otherJid).isNotifications());
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor("the app in the background", () -> App.isInBackground());
		other.sendStanza(new Message(ownJid, "while muted"));
		TestSupport.waitFor("the muted message", () -> ChatUtils.findVisibleItems(otherJid).size() == 1);
		XMPPTCPConnection carol = TestSupport.peer("+447700901009");
		App.persistContact(new Contact("447700901009@localhost", "Carol"), false);
		carol.sendStanza(new Message(ownJid, "not muted"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("Carol's notification", () -> shadowOf(notifications).size() == 1);
		String shown = shadowOf(notifications).getAllNotifications().get(0).extras.toString();
		assertTrue(shown, shown.contains("not muted") && !shown.contains("while muted"));
		carol.disconnect();
	}

	private static SettingsControler settings(int key) {
		return Robolectric.buildActivity(SettingsControler.class, new Intent(RuntimeEnvironment.getApplication(), SettingsControler.class)
				.putExtra("settings_fragment_key", key)).setup().get();
	}

	@Test
	public void seenReceiptsSwitchedOffInPrivacyLeaveTheOtherPhoneWithReceivedOnly() throws Exception {
		openChat("+447700901011", "+447700901012");
		List<MessageStatusIQ> statuses = new CopyOnWriteArrayList<>();
		other.registerIQRequestHandler(new AbstractIqRequestHandler("query", "quadera:chat:status", IQ.Type.set, IQRequestHandler.Mode.sync) {
			@Override
			public IQ handleIQRequest(IQ iq) {
				statuses.add((MessageStatusIQ) iq);
				return IQ.createResultIQ(iq);
			}
		});
		settings(3).findViewById(R.id.swPrivacy).performClick();
		assertFalse(SettingsPrefs.getSeenReceiptsEnabled());
		Message first = new Message(ownJid, "first");
		other.sendStanza(first);
		TestSupport.waitFor("the first marked seen in the open chat", () -> stored(first.getStanzaId(), QuaderaChatItemDao.Properties.Seen));
		Message second = new Message(ownJid, "second");
		other.sendStanza(second);
		TestSupport.waitFor("the second reported received", () -> statuses.size() > 0
				&& second.getStanzaId().equals(statuses.get(statuses.size() - 1).receivedByJid.get(ownJid)));
		for (MessageStatusIQ status : statuses) {
			assertTrue(status.seenByJid.isEmpty());
		}
	}

	@Test
	public void enterSendsAndLargeTextShowsWhenTheChatSettingsSaySo() throws Exception {
		openChat("+447700901013", "+447700901014");
		PacketCollector inbox = other.createPacketCollector(stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
		SettingsControler chats = settings(2);
		chats.findViewById(R.id.swKeySend).performClick();
		chats.findViewById(R.id.llChatTextSize).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
		sizes.getListView().performItemClick(null, 2, 2);
		assertEquals("Large", ((android.widget.TextView) chats.findViewById(R.id.tvChatTextSize)).getText().toString());
		assertEquals((int) chats.getResources().getDimension(R.dimen.settings_text_size_large), SettingsPrefs.getIntPref("settings_chat_text_size", -1));
		EditText input = (EditText) reopen().findViewById(R.id.chatEditMessage);
		input.setText("sent by Enter");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("sent by Enter", ((Message) inbox.nextResult(20000)).getBody());
		assertEquals(chats.getResources().getDimension(R.dimen.settings_text_size_large),
				((android.widget.TextView) bubble(reopen(), "sent by Enter").findViewById(R.id.chatTxtMsgCont)).getTextSize(), 1f);
	}
}
