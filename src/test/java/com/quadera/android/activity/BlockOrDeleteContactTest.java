package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

	@Test
	public void eachBlockedContactHasItsOwnPlaceInThePrivacyList() throws Exception {
		XMPPTCPConnection carol = TestSupport.quaderaContact("+447700900203", "+447700900204", "Carol");
		XMPPTCPConnection dave = TestSupport.peer("+447700900205");
		PhoneBook.add("Dave", "+447700900205");
		final String carolJid = carol.getUser().split("/")[0];
		final String daveJid = dave.getUser().split("/")[0];
		TestSupport.waitFor("the second Quadera contact", () -> App.getContactByJid(daveJid) != null);

		blockFromDetails(carolJid, "block");
		blockFromDetails(daveJid, "block");
		Set<Long> orders = new HashSet<>();
		List<PrivacyItem> items = PrivacyListManager.getInstanceFor(XMPPService.connection).getDefaultList().getItems();
		for (PrivacyItem item : items) {
			assertTrue("order " + item.getOrder() + " is taken twice", orders.add(item.getOrder()));
		}
		assertEquals(3, items.size());
	}
}
