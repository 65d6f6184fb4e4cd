package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quadera.android.App;
import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.model.Contact;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	private ContactsFragment contacts;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
	}

	private ContactsFragment openContactsTab() throws Exception {
		Home home = Robolectric.buildActivity(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class)
				.putExtra("fromRegistration", true)).setup().get();
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ContactsFragment) {
				contacts = (ContactsFragment) fragment;
			}
		}
		return contacts;
	}

	private List<String> shown(int segment) {
		((RadioGroup) contacts.getView().findViewById(R.id.segmentControl)).check(segment);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) contacts.getView().findViewById(R.id.contContactsList);
		List<String> names = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((Contact) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void syncPutsTheRegisteredContactInQuaderaAndTheOtherInPhone() throws Exception {
		VCard card = new VCard();
		card.setFirstName("Alice");
		VCardManager.getInstanceFor(TestSupport.peer("+447700900102")).saveVCard(card);
		PhoneBook.add("Alice Peer", "+44 7700 900102");
		PhoneBook.add("Bob Phone", "+447700900103");
		TestSupport.runXmppService();
		TestSupport.register("+447700900101");
		openContactsTab();
		TestSupport.waitFor("the Quadera contact", () -> App.getVisibleContacts().size() == 1);
		assertEquals("[Alice]", shown(R.id.contBtnQuadera).toString());
		assertEquals("[Alice Peer, Bob Phone]", shown(R.id.contBtnPhone).toString());

		((EditText) contacts.getView().findViewById(R.id.contEditTextSearch)).setText("zzz");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.contBtnPhone).isEmpty());
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.listEmptyView).getVisibility());
	}
}
