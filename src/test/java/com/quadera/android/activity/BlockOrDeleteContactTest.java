package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.dao.ChatItem;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockOrDeleteContactTest {

	private static List<String> received() {
		List<String> texts = new ArrayList<>();
		for (ChatItem item : App.getDaoSession().getQuaderaChatItemDao().queryBuilder().list()) {
			texts.add(item.text);
		}
		return texts;
	}

	private static void blockFromDetails(final String jid, String action) throws Exception {
		ContactDetails details = Robolectric.buildActivity(ContactDetails.class,
				new Intent().putExtra("contact", jid)).setup().get();
		details.findViewById(R.id.btContactBlock).performClick();
		final BlockOrDeleteContact block = Robolectric.buildActivity(BlockOrDeleteContact.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("the service", () -> block.findViewById(R.id.blockContactButton).isEnabled());
		Bundle extras = new Bundle();
		extras.putString("action", action);
		block.onDialogPositive(null, AppConstants.DialogType.REMOVE_USER, extras);
		final boolean blocked = "block".equals(action);
		TestSupport.waitFor(action, () -> App.getContactByJid(jid).isBlocked() == blocked);
	}

	private static ListView blockedList() {
		BlockedContactsList list = Robolectric.buildActivity(BlockedContactsList.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.listBlockedContacts);
	}

	@Test
	public void blockedContactIsListedAndItsMessagesStopUntilUnblocked() throws Exception {
		XMPPTCPConnection peer = TestSupport.quaderaContact("+447700900201", "+447700900202", "Carol");
		String jid = peer.getUser().split("/")[0];
		ContactDetails details = Robolectric.buildActivity(ContactDetails.class, new Intent().putExtra("contact", jid)).setup().get();
		assertEquals("+447700900202", ((TextView) details.findViewById(R.id.tvContactPhone)).getText().toString());

		blockFromDetails(jid, "block");
		ListView list = blockedList();
		assertEquals(1, list.getCount());
		assertEquals(jid, ((com.quadera.android.model.Contact) list.getItemAtPosition(0)).getJid());
		assertFalse(App.getVisibleContacts().contains(App.getContactByJid(jid)));
		ChatManager.getInstanceFor(peer).createChat("447700900201@localhost").sendMessage("while blocked");

		blockFromDetails(jid, "unblock");
		ChatManager.getInstanceFor(peer).createChat("447700900201@localhost").sendMessage("after unblocking");
		TestSupport.waitFor("the message after unblocking", () -> received().contains("after unblocking"));
		assertFalse(received().contains("while blocked"));
		assertEquals(View.VISIBLE, blockedList().getEmptyView().getVisibility());
	}
}
