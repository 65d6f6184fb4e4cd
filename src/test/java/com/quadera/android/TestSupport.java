package com.quadera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadera.android.activity.Registration;
import com.quadera.android.holder.IndexedLabel;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;
import com.quadera.server.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

public final class TestSupport {

	private static StandIns servers;
	private static ServiceController<XMPPService> xmpp;

	public static synchronized StandIns servers() throws Exception {
		if (servers == null) {
			servers = StandIns.start(5222, 8443);
		}
		return servers;
	}

	/** FileProvider keeps its roots in a static cache; each test has its own data directory, as a new process would. */
	public static void forgetFileRoots() throws Exception {
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static Registration register(String phone) throws Exception {
		servers();
		final Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		registration.phoneNumber = phone;
		registration.countryCode = "gb";
		registration.onDialogPositive(null, AppConstants.DialogType.SEND_SMS_CODE, null);
		waitFor("the SMS code step", () -> registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification") != null);
		registration.smsCode = registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification")
				.getArguments().getString("confirmation_code");
		registration.sendRegistration();
		waitFor("the account", () -> registration.isFinishing());
		return registration;
	}

	/** Starts XMPPService as Android starts it (ending the one a previous test started) and waits for a connection state past "connecting". */
	public static IndexedLabel connect() throws Exception {
		if (xmpp != null) {
			xmpp.destroy();
		}
		App.getEventBus().removeStickyEvent(IndexedLabel.class);
		xmpp = Robolectric.buildService(XMPPService.class).create().startCommand(0, 1);
		waitFor("the connection", () -> {
			IndexedLabel label = App.getEventBus().getStickyEvent(IndexedLabel.class);
			return label != null && label.index > 3;
		});
		return App.getEventBus().getStickyEvent(IndexedLabel.class);
	}
}
