package com.quadera.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.FbTokenInvalidated;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.SettingsControler;
import com.quadera.android.activity.Chat;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private static ActivityController<SettingsControler> screen(int key) {
		return Robolectric.buildActivity(SettingsControler.class,
				new Intent(App.getInstance(), SettingsControler.class).putExtra("settings_fragment_key", key)).setup();
	}

	public static SettingsControler settings(int key) {
		return screen(key).get();
	}

	@Test
	public void feedbackReachesTheFeedbackFormAndBlankIsRefused() throws Exception {
		TestSupport.register("+447700900301");
		final SettingsControler feedback = settings(9);
		EditText text = (EditText) feedback.findViewById(R.id.edTextFeedback);
		text.setText("   ");
		assertFalse(feedback.findViewById(R.id.btSendFeedback).isEnabled());
		text.setText("Lovely app");
		feedback.findViewById(R.id.btSendFeedback).performClick();
		TestSupport.waitFor("the feedback", () -> feedback.isFinishing());
		Map<String, String> sent = TestSupport.servers().feedback().get(TestSupport.servers().feedback().size() - 1);
		assertEquals("Lovely app", sent.get("entry.669595862"));
		assertEquals("447700900301@localhost", sent.get("entry.1175604746"));
	}

	@Test
	public void notificationAndMediaSwitchesAreKept() throws Exception {
		TestSupport.register("+447700900303");
		settings(4).findViewById(R.id.swAllNotifications).performClick();
		assertFalse(SettingsPrefs.getNotificationsEnabled());
		assertFalse(SettingsPrefs.getAutoDownloadVideoMobile());
		settings(11).findViewById(R.id.swMediaVideoMobile).performClick();
		assertTrue(SettingsPrefs.getAutoDownloadVideoMobile());
		assertTrue(((android.widget.Switch) settings(11).findViewById(R.id.swMediaVideoMobile)).isChecked());
	}

	@Test
	public void aboutHelpAndLogsOpenTheirPages() throws Exception {
		TestSupport.register("+447700900304");
		SettingsControler about = settings(6);
		about.findViewById(R.id.btAboutQuadera).performClick();
		Intent page = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(11, page.getIntExtra("url_web_view_value", 0));
		SettingsControler help = settings(7);
		help.findViewById(R.id.btHelpFaq).performClick();
		page = org.robolectric.Shadows.shadowOf(help).getNextStartedActivity();
		com.quadera.android.activity.UrlView faq = Robolectric.buildActivity(com.quadera.android.activity.UrlView.class, page).setup().get();
		assertEquals(App.getServerUrl() + "/faq/", org.robolectric.Shadows.shadowOf((android.webkit.WebView) faq.findViewById(R.id.wvUrlView))
				.getLastLoadedUrl());
		about.findViewById(R.id.btAboutSendLogs).performClick();
		Intent logs = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
		assertTrue(settings(5).isFinishing());
		Intent chooser = org.robolectric.Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(5, logs.getIntExtra("settings_fragment_key", 0));
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void facebookTokenIsSentToTheServerAndRevokedWhenInvalidated() throws Exception {
		TestSupport.register("+447700900302");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(4, TestSupport.connect().status);
		AccessToken.setCurrentAccessToken(new AccessToken("token-302", "app", "fb-302", Arrays.asList("public_profile", "user_friends"),
				null, null, null, null));
		TestSupport.waitFor("the token on the server", () -> TestSupport.servers().facebook("+447700900302")[1] != null);
		assertArrayEquals(new String[] { "fb-302", "token-302" }, TestSupport.servers().facebook("+447700900302"));
		assertTrue(settings(10).findViewById(R.id.fragment_container) != null);
		AccessToken.setCurrentAccessToken(null);
		TestSupport.waitFor("the token revoked on the server", () -> TestSupport.servers().facebook("+447700900302")[1] == null);
		assertEquals(1, SettingsPrefs.getIntPref("facebook_session_invalidated_counter", 0));
		TestSupport.waitFor("the reconnect screen", () -> {
			Intent started = Shadows.shadowOf(home).getNextStartedActivity();
			return started != null && FbTokenInvalidated.class.getName().equals(started.getComponent().getClassName());
		});
	}

	@Test
	public void soundAndVibrationSwitchedOffLeaveTheNextNotificationSilent() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900305");
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", XMPPService::isConnectedAndAuthenticated);
		XMPPTCPConnection bob = TestSupport.peer("+447700900306");
		App.persistContact(new Contact("447700900306@localhost", "Bob"), false);
		ActivityController<SettingsControler> notifications = screen(4);
		notifications.get().findViewById(R.id.swNotificationSounds).performClick();
		notifications.get().findViewById(R.id.swVibrate).performClick();
		notifications.pause().stop();
		home.pause().stop();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "quietly"));
		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("the notification", () -> Shadows.shadowOf(manager).size() == 1);
		Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals("quietly", String.valueOf(Shadows.shadowOf(notification).getContentText()));
		assertNull(notification.sound);
		assertNull(notification.vibrate);
		bob.disconnect();
	}

	@Test
	public void likeOpensTheFacebookPageInTheFacebookAppOrElseInAPageView() throws Exception {
		TestSupport.register("+447700900307");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SettingsFragment settings = null;
		for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			settings = fragment instanceof SettingsFragment ? (SettingsFragment) fragment : settings;
		}
		settings.getView().findViewById(R.id.likeButtonContainer).performClick();
		com.quadera.android.activity.UrlView page = Robolectric.buildActivity(com.quadera.android.activity.UrlView.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("https://www.facebook.com/quadera", Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.wvUrlView))
				.getLastLoadedUrl());
		assertEquals("Quadera on Facebook", String.valueOf(page.getTitle()));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		Shadows.shadowOf(home.getPackageManager()).installPackage(facebook);
		settings.getView().findViewById(R.id.likeButtonContainer).performClick();
		assertEquals("fb://page/100000000000000", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
	}

	public static void confirm(SettingsControler settings, int row) {
		settings.findViewById(row).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void clearedChatsComeBackFromTheArchive() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900308");
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		XMPPTCPConnection ann = TestSupport.peer("+447700900309");
		String annJid = "447700900309@localhost";
		ChatManager.getInstanceFor(ann).createChat("447700900308@localhost").sendMessage("before the wipe");
		TestSupport.waitFor("Ann's message", () -> ChatUtils.findVisibleItems(annJid).size() == 1);
		TestSupport.group(ann, "walkers@muc.localhost", "Walkers", "447700900308@localhost");
		Message walk = new Message("walkers@muc.localhost", Message.Type.groupchat);
		walk.setBody("walk on Sunday");
		ann.sendStanza(walk);
		TestSupport.waitFor("the group's message", () -> ChatUtils.findVisibleItems("walkers@muc.localhost").size() == 1);
		App.persistContact(new Contact(annJid, "Ann"), false);
		Chat chat = Robolectric.buildActivity(Chat.class, new Intent(App.getInstance(), Chat.class).putExtra("contact", annJid)).setup().get();
		((EditText) chat.findViewById(R.id.chatEditMessage)).setText("my answer");
		chat.findViewById(R.id.chatBtnSend).performClick();
		TestSupport.waitFor("the archive's confirm", () -> App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
				.where(com.quadera.android.dao.QuaderaChatItemDao.Properties.Sent.eq(true)).count() == 1);

		SettingsControler chats = settings(2);
		confirm(chats, R.id.llClearChat);
		assertEquals(0, App.getDaoSession().getQuaderaChatItemDao().count());
		assertEquals(0, App.getDaoSession().getQuaderaChatListEntryDao().count());
		confirm(chats, R.id.llRestoreChat);
		TestSupport.waitFor("the restored history", () -> ChatUtils.findVisibleItems(annJid).size() == 2
				&& App.getDaoSession().getQuaderaChatListEntryDao().count() == 2);
		assertEquals(annJid, ChatUtils.findVisibleItems("walkers@muc.localhost").get(0).senderJid);
		List<ChatItem> items = ChatUtils.findVisibleItems(annJid);
		assertEquals("before the wipe", items.get(0).text);
		assertFalse(items.get(0).outgoing);
		assertEquals("my answer", items.get(1).text);
		assertTrue(items.get(1).outgoing);
		ann.disconnect();
	}
}
