package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.GroupDetails;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.model.Contact;
import com.quadera.android.util.MediaCache;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	private ContactsFragment contacts;

	private List<String> shown(int segment) {
		((RadioGroup) contacts.getView().findViewById(R.id.segmentControl)).check(segment);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) contacts.getView().findViewById(R.id.contContactsList);
		List<String> names = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((Contact) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private Home openContacts() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			contacts = fragment instanceof ContactsFragment ? (ContactsFragment) fragment : contacts;
		}
		return home;
	}

	private View getMoreHeader() {
		ListView list = (ListView) contacts.getView().findViewById(R.id.contContactsList);
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void addContactOpensThePhoneBookEditorAndTheGetMoreBannerInvitesOrStaysClosed() throws Exception {
		TestSupport.quaderaContact("+447700900107", "+447700900108", "Alice");
		Home home = openContacts();
		assertEquals("[Alice]", shown(R.id.contBtnQuadera).toString());
		((android.support.v4.view.ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(1);
		assertTrue(shadowOf(home).clickMenuItem(R.id.menuAddContact));
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, editor.getData());
		View banner = getMoreHeader().findViewById(R.id.contactShareBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.findViewById(R.id.chatsShare).performClick();
		assertEquals(InviteToQuadera.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		banner.findViewById(R.id.chatsShareClose).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		openContacts();
		shown(R.id.contBtnQuadera);
		assertEquals(View.GONE, getMoreHeader().findViewById(R.id.contactShareBanner).getVisibility());
		assertEquals(View.VISIBLE, getMoreHeader().findViewById(R.id.contactShareButton).getVisibility());
	}

	@Test
	public void aLaterVCardChangeReachesTheContactsNameColourAndAvatar() throws Exception {
		XMPPTCPConnection alice = TestSupport.quaderaContact("+447700900105", "+447700900106", "Alice");
		VCard card = new VCard();
		card.setFirstName("Alicia");
		card.setNickName("Alicia");
		card.setField("colourCode", "#ff8800");
		card.setAvatar(new byte[] { 1, 2, 3 }, "image/jpeg");
		VCardManager.getInstanceFor(alice).saveVCard(card);
		TestSupport.waitFor("the new name and avatar", () -> "Alicia".equals(App.getContactByJid("447700900106@localhost").getName())
				&& MediaCache.getAvatarFile("447700900106@localhost").length() == 3);
		Contact contact = App.getContactByJid("447700900106@localhost");
		assertEquals("#ff8800", contact.getAvatarBackgroundHtmlColor());
		assertEquals(Uri.fromFile(MediaCache.getAvatarFile("447700900106@localhost")).toString(), contact.getImageLink());
		openContacts();
		assertEquals("[Alicia]", shown(R.id.contBtnQuadera).toString());
		alice.disconnect();
	}

	@Test
	public void groupsSegmentListsAGroupTheUserIsInAndItsRowOpensItsDetails() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900109");
		TestSupport.waitFor("the XMPP login", XMPPService::isConnectedAndAuthenticated);
		XMPPTCPConnection ann = TestSupport.peer("+447700900110");
		TestSupport.group(ann, "walkers@muc.localhost", "Walkers", "447700900109@localhost");
		TestSupport.waitFor("the group", () -> App.getContactByJid("walkers@muc.localhost") != null);
		Home home = openContacts();
		assertEquals("[Walkers]", shown(R.id.contBtnGroups).toString());
		ListView list = (ListView) contacts.getView().findViewById(R.id.contContactsList);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		GroupDetails details = Robolectric.buildActivity(GroupDetails.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Walkers", ((TextView) details.findViewById(R.id.tvGroupName)).getText().toString());
		ann.disconnect();
	}

	@Test
	public void registeredPhoneContactIsInQuaderaAndAnAddedOneIsSyncedIntoPhoneAndFoundUnderItsLetter() throws Exception {
		TestSupport.quaderaContact("+447700900101", "+447700900102", "Alice");
		PhoneBook.add("Bob Phone", "+447700900103");
		TestSupport.waitFor("the re-sync", () -> App.getContactsCache() != null && App.getContactsCache().size() == 2);
		openContacts();
		assertEquals("[Alice]", shown(R.id.contBtnQuadera).toString());
		assertEquals("[Alice, Bob Phone]", shown(R.id.contBtnPhone).toString());

		((EditText) contacts.getView().findViewById(R.id.contEditTextSearch)).setText("bob");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Bob Phone]", shown(R.id.contBtnPhone).toString());
		ListView list = (ListView) contacts.getView().findViewById(R.id.contContactsList);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("B", ((TextView) row.findViewById(R.id.txtIndex)).getText().toString());

		((EditText) contacts.getView().findViewById(R.id.contEditTextSearch)).setText("zzz");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.contBtnPhone).isEmpty());
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.listEmptyView).getVisibility());
	}
}
