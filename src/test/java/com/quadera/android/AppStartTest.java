package com.quadera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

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
}
