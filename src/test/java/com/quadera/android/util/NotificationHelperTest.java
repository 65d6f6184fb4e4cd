package com.quadera.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadera.android.App;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Chat;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.ShortcutNotification;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.model.Contact;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.jxmpp.util.XmppStringUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	private static XMPPTCPConnection contact(String phone, String name) throws Exception {
		XMPPTCPConnection peer = TestSupport.peer(phone);
		App.persistContact(new Contact(XmppStringUtils.parseBareJid(peer.getUser()), name), false);
		return peer;
	}

	private static void background(ActivityController<?> activity) {
		activity.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private Notification awaitNotification(String text) throws Exception {
		TestSupport.waitFor("a notification saying " + text, () -> shadowOf(manager).size() == 1
				&& text.equals(String.valueOf(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText())));
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private static ActivityController<Home> loggedIn(String phone) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(phone);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", XMPPService::isConnectedAndAuthenticated);
		return home;
	}

	@Test
	public void messageInTheBackgroundPostsANotificationWhoseTapOpensTheChat() throws Exception {
		ActivityController<Home> home = loggedIn("+447700900111");
		XMPPTCPConnection bob = contact("+447700900112", "Bob");
		background(home);
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "hello while away"));
		Notification notification = awaitNotification("hello while away");
		assertEquals("Bob", String.valueOf(shadowOf(notification).getContentTitle()));
		assertEquals(NotificationHelper.getDefaultSoundUri(), notification.sound);

		ShortcutNotification tap = Robolectric.buildActivity(ShortcutNotification.class,
				shadowOf(notification.contentIntent).getSavedIntent()).create().get();
		Intent chat = shadowOf(tap).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("447700900112@localhost", chat.getStringExtra("contact"));
		assertEquals(Home.class.getName(), shadowOf(tap).getNextStartedActivity().getComponent().getClassName());
		ActivityController<Chat> opened = Robolectric.buildActivity(Chat.class, chat).setup();
		TestSupport.waitFor("the chat marked read", () -> App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.Unread.eq(true)).count() == 0);

		background(opened);
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "and again"));
		assertNull(awaitNotification("and again").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		bob.disconnect();
	}

	@Test
	public void messagesFromTwoChatsAreGroupedAndAMutedChatIsLeftOut() throws Exception {
		ActivityController<Home> home = loggedIn("+447700900113");
		XMPPTCPConnection bob = contact("+447700900114", "Bob");
		Contact muted = App.getContactByJid("447700900114@localhost");
		muted.setNotifications(false);
		App.persistContact(muted, false);
		XMPPTCPConnection carol = contact("+447700900115", "Carol");
		XMPPTCPConnection dave = contact("+447700900116", "Dave");
		background(home);
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "muted news"));
		TestSupport.waitFor("Bob's message stored", () -> App.getDaoSession().getQuaderaChatItemDao().count() == 1);
		carol.sendStanza(new Message(SettingsPrefs.getFullJid(), "from Carol"));
		awaitNotification("from Carol");
		dave.sendStanza(new Message(SettingsPrefs.getFullJid(), "from Dave"));
		Notification notification = awaitNotification("from Dave");
		assertEquals("2 new messages in 2 chats", String.valueOf(shadowOf(notification).getContentTitle()));
		assertEquals(2, notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
		assertEquals(Home.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		bob.disconnect();
		carol.disconnect();
		dave.disconnect();
	}

	@Test
	public void previewSettingHidesSenderAndContent() throws Exception {
		ActivityController<Home> home = loggedIn("+447700900117");
		SettingsPrefs.putIntPref("settings_notifi_preview_key", 2);
		XMPPTCPConnection bob = contact("+447700900118", "Bob");
		background(home);
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "private words"));
		Notification notification = awaitNotification("1 new message");
		assertEquals("Quadera", String.valueOf(shadowOf(notification).getContentTitle()));
		assertEquals(Home.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		bob.disconnect();
	}
}
