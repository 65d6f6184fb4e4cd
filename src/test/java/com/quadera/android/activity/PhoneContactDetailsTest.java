package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quadera.android.App;
import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactDetailsTest {

	@Test
	public void phoneContactIsShownEditedInTheSystemAppAndInvitedOnTheNumberChosen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
		PhoneBook.add("Fay Phone", "+447700900401", "+447700900402");
		TestSupport.waitFor("the phone book", () -> App.getContactsCache() != null && App.getContactsCache().size() == 1);
		String uri = App.getContactsCache().keySet().iterator().next();
		final PhoneContactDetails details = Robolectric.buildActivity(PhoneContactDetails.class,
				new Intent().putExtra("contact", uri)).setup().get();
		TestSupport.waitFor("the details", () -> details.findViewById(R.id.profBtnInvite).isEnabled());
		ListView list = (ListView) details.findViewById(R.id.contactDetailsList);
		assertEquals("two section rows and the two numbers", 4, list.getCount() - list.getHeaderViewsCount());

		details.findViewById(R.id.profBtnEdit).performClick();
		Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(uri, edit.getDataString());

		details.findViewById(R.id.profBtnInvite).performClick();
		InviteToQuadera invite = Robolectric.buildActivity(InviteToQuadera.class, shadowOf(details).getNextStartedActivity()).setup().get();
		invite.findViewById(R.id.invBtnSMS).performClick();
		Intent choose = shadowOf(invite).getNextStartedActivityForResult().intent;
		ContactDetailChooser chooser = Robolectric.buildActivity(ContactDetailChooser.class, choose).setup().get();
		ListView numbers = (ListView) chooser.findViewById(R.id.lvContactDetails);
		assertEquals(2, numbers.getCount());
		numbers.performItemClick(null, 1, 1);
		assertTrue(chooser.isFinishing());
		shadowOf(invite).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("smsto:+447700900402", shadowOf(invite).getNextStartedActivityForResult().intent.getDataString());
	}
}
