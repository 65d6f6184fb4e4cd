package com.quadera.android.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;
import com.quadera.android.xmpp.PushIdIQ;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

	@Test
	public void pushIdReachesTheServerOnceAndAgainAfterAnAppUpdate() throws Exception {
		final AtomicInteger sent = new AtomicInteger();
		ConnectionCreationListener counter = connection -> connection.addPacketSendingListener(
				stanza -> sent.incrementAndGet(), stanza -> stanza instanceof PushIdIQ);
		XMPPConnectionRegistry.addConnectionCreationListener(counter);
		try {
			TestSupport.runXmppService();
			TestSupport.register("+447700900101");
			Robolectric.buildActivity(Home.class).setup();
			TestSupport.waitFor("the push id on the server", () -> !SettingsPrefs.getStringPref("gcm_push_id", "").isEmpty());
			SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", 0);
			assertEquals(gcm.getString("registration_id", null), SettingsPrefs.getStringPref("gcm_push_id", null));

			Robolectric.buildActivity(Home.class).setup();
			final long end = System.currentTimeMillis() + 2000;
			TestSupport.waitFor("a second start", () -> System.currentTimeMillis() > end);
			assertEquals(1, sent.get());

			gcm.edit().putInt("app_version", gcm.getInt("app_version", 0) - 1).commit();
			Robolectric.buildActivity(Home.class).setup();
			TestSupport.waitFor("the push id sent again", () -> sent.get() == 2
					&& !SettingsPrefs.getStringPref("gcm_push_id", "").isEmpty());
		} finally {
			XMPPConnectionRegistry.removeConnectionCreationListener(counter);
		}
	}
}
