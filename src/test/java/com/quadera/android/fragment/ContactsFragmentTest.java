package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

	@Test
	public void registeredPhoneContactIsInQuaderaAndAnAddedOneIsSyncedIntoPhone() throws Exception {
		TestSupport.quaderaContact("+447700900101", "+447700900102", "Alice");
		PhoneBook.add("Bob Phone", "+447700900103");
		TestSupport.waitFor("the re-sync", () -> App.getContactsCache() != null && App.getContactsCache().size() == 2);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			contacts = fragment instanceof ContactsFragment ? (ContactsFragment) fragment : contacts;
		}
		assertEquals("[Alice]", shown(R.id.contBtnQuadera).toString());
		assertEquals("[Alice, Bob Phone]", shown(R.id.contBtnPhone).toString());

		((EditText) contacts.getView().findViewById(R.id.contEditTextSearch)).setText("zzz");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.contBtnPhone).isEmpty());
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.listEmptyView).getVisibility());
	}
}
