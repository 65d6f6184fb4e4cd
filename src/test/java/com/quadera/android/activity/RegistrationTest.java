package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.facebook.AccessToken;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.util.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Registration registration, int id, String text) {
		((EditText) registration.findViewById(id)).setText(text);
	}

	private static void click(Registration registration, int id) {
		registration.findViewById(id).performClick();
		idle();
	}

	private static DialogFragment dialog(android.support.v4.app.FragmentActivity registration, String type) {
		return (DialogFragment) registration.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_FRAGMENT_" + type);
	}

	/** An SMS-DELIVER PDU from an alphanumeric sender, as the radio hands it to SmsReceiver. */
	private static byte[] pdu(String sender, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
		byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
		pdu.write(0);
		pdu.write(4);
		pdu.write((sender.length() * 7 + 3) / 4);
		pdu.write(0xD0);
		pdu.write(address, 1, address.length - 1);
		pdu.write(0);
		pdu.write(0);
		pdu.write(new byte[] { 0x62, 0x21, 0x11, 0x01, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private static Registration enterPhone(String phone) throws Exception {
		TestSupport.servers();
		TestSupport.forgetFileRoots();
		Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		type(registration, R.id.etCountryCode, "gb");
		type(registration, R.id.etPhoneNumber, phone);
		click(registration, R.id.btPhoneNext);
		return registration;
	}

	private static Registration reachCode(String phone) throws Exception {
		Registration registration = enterPhone(phone);
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
		((AlertDialog) dialog(registration, "SEND_SMS_CODE").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the SMS code step", () -> registration.findViewById(R.id.etSmsCode) != null);
		return registration;
	}

	@Test
	public void newPhoneRegistersThroughEachStepAndHomeConnects() throws Exception {
		final Registration registration = reachCode("+44 7700 900101");
		String code = registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification")
				.getArguments().getString("confirmation_code");
		registration.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("Quadera", code + " is your Quadera code") }).putExtra("format", "3gpp"));
		idle();
		assertEquals(code, ((TextView) registration.findViewById(R.id.etSmsCode)).getText().toString());
		click(registration, R.id.btSmsVerify);
		click(registration, R.id.btInfoTextContinue);
		click(registration, R.id.btFacebookSkip);
		click(registration, R.id.btUserDetailsDone);
		assertNull("a blank name is refused", SettingsPrefs.getStringPref("registration_jid", null));
		type(registration, R.id.etUserName, "Ada");
		click(registration, R.id.btUserDetailsDone);
		TestSupport.waitFor("the account", () -> registration.isFinishing());

		assertEquals("447700900101", SettingsPrefs.getStringPref("registration_jid", null));
		assertEquals("localhost", SettingsPrefs.getStringPref("xmpp_domain", null));
		assertEquals("gb", SettingsPrefs.getStringPref("registration_prize_country", null));
		Intent story = shadowOf(registration).getNextStartedActivity();
		Intent home = shadowOf(registration).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertNotNull(home.getSerializableExtra("register_complete_key"));
		assertEquals(3, story.getIntExtra("friends_number_to_win", 0));
		WelcomeStory welcome = Robolectric.buildActivity(WelcomeStory.class, story).setup().get();
		assertTrue(((TextView) welcome.findViewById(R.id.tvWelcomeStory)).getText().toString().contains("3"));

		Home started = Robolectric.buildActivity(Home.class, home).setup().get();
		assertNull("Play services available: no fix dialog", dialog(started, "FIX_PLAY_SERVICES"));
		assertEquals(4, TestSupport.connect().status);
	}

	@Test
	public void tooShortPhoneNumberIsRefused() throws Exception {
		Registration registration = enterPhone("");
		assertNull(dialog(registration, "SEND_SMS_CODE"));
		assertNotNull(((EditText) registration.findViewById(R.id.etPhoneNumber)).getError());
	}

	@Test
	public void wrongCodeShowsTheMismatchAndAllowsARetry() throws Exception {
		final Registration registration = reachCode("+447700900102");
		type(registration, R.id.etSmsCode, "0000");
		click(registration, R.id.btSmsVerify);
		click(registration, R.id.btInfoTextContinue);
		click(registration, R.id.btFacebookSkip);
		type(registration, R.id.etUserName, "Bob");
		click(registration, R.id.btUserDetailsDone);
		TestSupport.waitFor("the mismatch", () -> dialog(registration, "REMOVE_USER") != null);
		assertNull(SettingsPrefs.getStringPref("registration_jid", null));
		((AlertDialog) dialog(registration, "REMOVE_USER").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull("back at the phone number", registration.findViewById(R.id.etPhoneNumber));
		type(registration, R.id.etPhoneNumber, "+447700900102");
		click(registration, R.id.btPhoneNext);
		((AlertDialog) dialog(registration, "SEND_SMS_CODE").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("a new code", () -> registration.findViewById(R.id.etSmsCode) != null);
		registration.smsCode = registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification")
				.getArguments().getString("confirmation_code");
		registration.sendRegistration();
		TestSupport.waitFor("the account", () -> SettingsPrefs.getStringPref("registration_jid", null) != null);
	}

	/** Taps the photo and picks the chooser's item; answers what the step started for a result. */
	private static ShadowActivity.IntentForResult choosePhoto(Registration registration, int item) {
		registration.findViewById(R.id.ivUserPhoto).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		idle();
		return shadowOf(registration).getNextStartedActivityForResult();
	}

	@Test
	public void facebookConnectAndTheChosenColourAndPhotoReachTheAccount() throws Exception {
		final Registration registration = reachCode("+447700900103");
		type(registration, R.id.etSmsCode, registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification")
				.getArguments().getString("confirmation_code"));
		click(registration, R.id.btSmsVerify);
		click(registration, R.id.btInfoTextContinue);
		click(registration, R.id.btFacebookConnect);
		assertNotNull("not logged in to Facebook: the step stays", registration.findViewById(R.id.btFacebookConnect));
		AccessToken.setCurrentAccessToken(new AccessToken("token-103", "app", "fb-103", Arrays.asList("public_profile", "user_friends"),
				null, null, null, null));
		click(registration, R.id.btFacebookConnect);

		ShadowActivity.IntentForResult colours = choosePhoto(registration, 2);
		ColorPicker picker = Robolectric.buildActivity(ColorPicker.class, colours.intent).setup().get();
		picker.onItemClick(null, null, 3, 3);
		shadowOf(registration).receiveResult(colours.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		String colour = picker.getResources().getStringArray(R.array.avatar_colors)[3];
		assertEquals(colour, SettingsPrefs.getStringPref("registration_color", null));

		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowActivity.IntentForResult gallery = choosePhoto(registration, 1);
		java.io.File picked = new java.io.File(registration.getCacheDir(), "picked.jpg");
		try (OutputStream out = new java.io.FileOutputStream(picked)) {
			Bitmap.createBitmap(new int[400 * 400], 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(registration).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(registration).getNextStartedActivityForResult();
		try (OutputStream out = registration.getContentResolver().openOutputStream((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(registration).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertNotNull(SettingsPrefs.getStringPref("registration_image", null));

		type(registration, R.id.etUserName, "Ada");
		click(registration, R.id.btUserDetailsDone);
		TestSupport.waitFor("the account", () -> registration.isFinishing());
		assertEquals("fb-103", TestSupport.servers().facebook("+447700900103")[0]);
		assertEquals("token-103", TestSupport.servers().facebook("+447700900103")[1]);
		Robolectric.buildActivity(Home.class).setup();
		assertEquals(4, TestSupport.connect().status);
		TestSupport.waitFor("the profile", () -> String.valueOf(TestSupport.servers().vcard("+447700900103")).contains("<colourCode>" + colour + "</colourCode>"));
		String card = TestSupport.servers().vcard("+447700900103");
		assertTrue(card, card.contains("<NICKNAME>Ada</NICKNAME>") && card.contains("<BINVAL>"));
	}
}
