package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountStatesTest {

	/** Registers the number, lets the server put the account in the state, and opens Home as the launcher does. */
	private static Home homeWithState(String phone, String state) throws Exception {
		TestSupport.register(phone);
		if (state != null) {
			TestSupport.servers().accountState(phone, state);
		}
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	private static String screenAfterRefusal(String phone, String state) throws Exception {
		Home home = homeWithState(phone, state);
		TestSupport.connect();
		TestSupport.waitFor(state, () -> home.isFinishing());
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void disabledAccountIsLockedAndCanBeReset() throws Exception {
		assertEquals(AccountIsLocked.class.getName(), screenAfterRefusal("+447700900210", "account-disabled"));
		AccountIsLocked locked = Robolectric.buildActivity(AccountIsLocked.class).setup().get();
		assertTrue(SettingsPrefs.getBooleanPref("account_dissabled", false));
		locked.findViewById(R.id.btMoreInfo).performClick();
		assertEquals(6, shadowOf(locked).getNextStartedActivity().getIntExtra("url_web_view_value", 0));
		locked.findViewById(R.id.btResetPreferences).performClick();
		assertEquals(Registration.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
		assertNull(SettingsPrefs.getStringPref("registration_jid", null));
	}

	@Test
	public void retiredAccountIsLocked() throws Exception {
		assertEquals(AccountIsLocked.class.getName(), screenAfterRefusal("+447700900211", "user-retired"));
	}

	@Test
	public void badAuthOpensTheOtherDeviceScreen() throws Exception {
		assertEquals(AccountRegisterOtherDevice.class.getName(), screenAfterRefusal("+447700900212", "bad-auth"));
	}

	@Test
	public void numberRegisteredOnAnotherDeviceOpensItsScreen() throws Exception {
		String phone = "+447700900220";
		TestSupport.register(phone);
		String pass = SettingsPrefs.getStringPref("registration_pass", null);
		TestSupport.register(phone);
		SettingsPrefs.putStringPref("registration_pass", pass);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(7, TestSupport.connect().status);
		TestSupport.waitFor("the other device screen", () -> home.isFinishing());
		Intent other = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountRegisterOtherDevice.class.getName(), other.getComponent().getClassName());
		Robolectric.buildActivity(AccountRegisterOtherDevice.class, other).setup().get().findViewById(R.id.btResetPreferences).performClick();
		// Home has finished and unbound, the screen stopped the service: Android destroys it
		XMPPService.getInstance().onDestroy();
		TestSupport.register(phone);
		Robolectric.buildActivity(Home.class).setup();
		assertEquals("registering here again connects", 4, TestSupport.connect().status);
	}

	@Test
	public void outdatedVersionOpensTheUpdateScreen() throws Exception {
		Home home = homeWithState("+447700900230", null);
		TestSupport.servers().config("min_version", "2");
		try {
			assertEquals(8, TestSupport.connect().status);
		} finally {
			TestSupport.servers().config("min_version", "1");
		}
		TestSupport.waitFor("the update screen", () -> home.isFinishing());
		Intent update = shadowOf(home).getNextStartedActivity();
		assertEquals(VersionOutDate.class.getName(), update.getComponent().getClassName());
		VersionOutDate screen = Robolectric.buildActivity(VersionOutDate.class, update).setup().get();
		screen.findViewById(R.id.btUpdateVersion).performClick();
		assertEquals("market://details?id=com.quadera.android", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void deletedAccountWipesLocalData() throws Exception {
		Home home = homeWithState("+447700900240", "user-deleted");
		assertEquals(9, TestSupport.connect().status);
		TestSupport.waitFor("the wipe", () -> home.isFinishing() && SettingsPrefs.getStringPref("registration_jid", null) == null);
		assertEquals(home.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingMyAccountRemovesItOnTheServer() throws Exception {
		Home home = homeWithState("+447700900250", null);
		assertEquals(4, TestSupport.connect().status);
		SettingsControler settings = Robolectric.buildActivity(SettingsControler.class,
				new Intent(home, SettingsControler.class).putExtra("settings_fragment_key", 0)).setup().get();
		settings.findViewById(R.id.btDeleteAccount).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the removal", () -> settings.isFinishing());
		assertFalse(TestSupport.servers().hasAccount("+447700900250"));
		assertNull(SettingsPrefs.getStringPref("registration_jid", null));
		assertEquals(Registration.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
