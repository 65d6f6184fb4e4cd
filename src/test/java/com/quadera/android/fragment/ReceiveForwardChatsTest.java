package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Chat;
import com.quadera.android.activity.ChatImageConfirm;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.ReceiveForward;
import com.quadera.android.model.Contact;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveForwardChatsTest {

	private static Intent shareToChatWithBob(String phone, String bobPhone, Intent share) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(phone);
		XMPPTCPConnection bob = TestSupport.peer(bobPhone);
		String bobJid = bobPhone.substring(1) + "@localhost";
		App.persistContact(new Contact(bobJid, "Bob"), false);
		Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", XMPPService::isConnectedAndAuthenticated);
		bob.sendStanza(new Message(SettingsPrefs.getFullJid(), "send me that"));
		TestSupport.waitFor("the chat with Bob", () -> App.getDaoSession().getQuaderaChatListEntryDao().count() > 0);
		bob.disconnect();

		List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
		assertEquals(1, targets.size());
		assertEquals(ReceiveForward.class.getName(), targets.get(0).activityInfo.name);
		ReceiveForward picker = Robolectric.buildActivity(ReceiveForward.class, share).setup().get();
		TestSupport.waitFor("Bob's row", () -> picker.findViewById(R.id.viewChatListItem) != null);
		View row = picker.findViewById(R.id.viewChatListItem);
		row.performClick();
		Intent chat = shadowOf(picker).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bobJid, chat.getStringExtra("contact"));
		return chat;
	}

	@Test
	public void sharedTextLandsAsADraftInTheChosenChat() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
		Intent chat = shareToChatWithBob("+447700900121", "+447700900122", share);
		Chat opened = Robolectric.buildActivity(Chat.class, chat).setup().get();
		assertEquals("look at this", ((EditText) opened.findViewById(R.id.chatEditMessage)).getText().toString());
	}

	@Test
	public void sharedImageGoesToTheConfirmScreenOfTheChosenChat() throws Exception {
		Uri image = Uri.parse("content://com.example.gallery/images/7");
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
		Intent chat = shareToChatWithBob("+447700900123", "+447700900124", share);
		Chat opened = Robolectric.buildActivity(Chat.class, chat).setup().get();
		Intent confirm = shadowOf(opened).getNextStartedActivity();
		assertEquals(ChatImageConfirm.class.getName(), confirm.getComponent().getClassName());
		assertEquals(image.toString(), confirm.getStringExtra("image_uri"));
	}
}
