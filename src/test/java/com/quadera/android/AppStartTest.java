package com.quadera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.Registration;
import com.quadera.android.xmpp.XMPPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void unregisteredUserIsSentToRegistration() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		assertEquals("QuaderaApp", started.getAction());
		assertNotNull(App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().list());

		Home home = Robolectric.buildActivity(Home.class).create().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Registration.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void registeredUserLogsInAndSeesTheTabs() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900001");
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(4, ((ViewPager) home.findViewById(R.id.homePager)).getAdapter().getCount());

		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		TestSupport.waitFor("the connection label to hide",
				() -> home.findViewById(R.id.connectionIndicatorLayout).getVisibility() == View.GONE);
	}

	@Test
	public void playServicesUpdateDialogOpensTheStore() throws Exception {
		TestSupport.register("+447700900002");
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
		try {
			Home home = Robolectric.buildActivity(Home.class).setup().get();
			DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG_FRAGMENT_FIX_PLAY_SERVICES");
			shadowOf(home).clearNextStartedActivities();
			((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent store = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.google.android.gms", store.getDataString());
		} finally {
			GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		}
	}
}
