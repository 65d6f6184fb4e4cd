package com.quadera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadera.android.activity.Home;
import com.quadera.android.activity.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void unregisteredUserIsSentToRegistration() {
		Home home = Robolectric.buildActivity(Home.class).create().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Registration.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void registeredUserSeesTheTabs() throws Exception {
		TestSupport.register("+447700900001");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(4, ((android.support.v4.view.ViewPager) home.findViewById(R.id.homePager)).getAdapter().getCount());
	}
}
