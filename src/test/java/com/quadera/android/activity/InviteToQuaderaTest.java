package com.quadera.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteToQuaderaTest {

	private static View withId(Activity activity, int id) {
		View view = new View(activity);
		view.setId(id);
		return view;
	}

	@Test
	public void twoContactsChosenForSmsGetOneSmsThenTheThanksScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
		PhoneBook.add("Dan", "+447700900301");
		PhoneBook.add("Eve", "+447700900302", "eve@example.org");
		InviteToQuadera invite = Robolectric.buildActivity(InviteToQuadera.class).setup().get();
		invite.findViewById(R.id.invBtnSMS).performClick();
		final ChooseToInvite chooser = Robolectric.buildActivity(ChooseToInvite.class,
				shadowOf(invite).getNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitFor("the phone contacts", () -> chooser.contactsAdapter != null && chooser.contactsList.getCount() == 2);
		chooser.onItemClick(chooser.contactsList, null, 0, 0);
		chooser.onItemClick(chooser.contactsList, null, 1, 0);
		chooser.onClick(withId(chooser, R.id.btnNext));

		Intent sms = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:+447700900301;+447700900302", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Join me on Quadera"));
		shadowOf(chooser).receiveResult(sms, Activity.RESULT_OK, null);
		Intent thanks = shadowOf(chooser).getNextStartedActivity();
		assertEquals(InviteToQuaderaThanksScreen.class.getName(), thanks.getComponent().getClassName());
		Robolectric.buildActivity(InviteToQuaderaThanksScreen.class, thanks).setup();
	}

	private static Intent sendThroughTextScreen(Intent open, String text) {
		InviteToQuaderaText screen = Robolectric.buildActivity(InviteToQuaderaText.class, open).setup().get();
		EditText edit = (EditText) screen.findViewById(R.id.etTextInvite);
		if (text != null) {
			edit.setText(text);
		}
		screen.onClick(withId(screen, R.id.btnOk));
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	@Test
	public void customTextSavedForAnAppIsTheTextItIsSentWithNextTime() throws Exception {
		ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
		InviteToQuadera invite = Robolectric.buildActivity(InviteToQuadera.class).setup().get();
		LinearLayout apps = (LinearLayout) invite.findViewById(R.id.appsContainer);
		assertEquals(1, apps.getChildCount());
		apps.getChildAt(0).performClick();
		Intent open = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(InviteToQuaderaText.class.getName(), open.getComponent().getClassName());

		assertEquals("Come chat with me www.quadera.com", sendThroughTextScreen(open, "Come chat with me").getStringExtra(Intent.EXTRA_TEXT));
		Intent next = sendThroughTextScreen(open, null);
		assertEquals("com.whatsapp", next.getPackage());
		assertEquals("Come chat with me www.quadera.com", next.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactsWithEmailsChosenGetOneEmailWithTheInvite() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
		PhoneBook.add("Fay", "+447700900303", "fay@example.org");
		PhoneBook.add("Gus", "+447700900304");
		PhoneBook.add("Hal", "+447700900305", "hal@example.org");
		InviteToQuadera invite = Robolectric.buildActivity(InviteToQuadera.class).setup().get();
		invite.findViewById(R.id.invBtnEmail).performClick();
		Intent open = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(0, open.getIntExtra("invitation_method", -1));
		final ChooseToInvite chooser = Robolectric.buildActivity(ChooseToInvite.class, open).setup().get();
		TestSupport.waitFor("the contacts with e-mails", () -> chooser.contactsAdapter != null && chooser.contactsList.getCount() == 2);
		chooser.onItemClick(chooser.contactsList, null, 0, 0);
		chooser.onItemClick(chooser.contactsList, null, 1, 0);
		chooser.onClick(withId(chooser, R.id.btnNext));

		Intent email = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		String[] to = email.getStringArrayExtra(Intent.EXTRA_EMAIL);
		java.util.Arrays.sort(to);
		assertArrayEquals(new String[] { "fay@example.org", "hal@example.org" }, to);
		assertEquals("Join me on Quadera", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me on Quadera\nwww.quadera.com", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void copyPutsTheInviteTextOnTheClipboard() throws Exception {
		InviteToQuadera invite = Robolectric.buildActivity(InviteToQuadera.class).setup().get();
		invite.findViewById(R.id.invBtnClipboard).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Join me on Quadera\nwww.quadera.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
	}
}
