package com.quadera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.quadera.android.activity.Registration;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.server.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class TestSupport {

	private static StandIns servers;
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	public static synchronized StandIns servers() throws Exception {
		if (servers == null) {
			servers = StandIns.start(5222, 8443);
		}
		return servers;
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Plays Android's part: runs each service the app asked to start, one instance per class; ends the last test's. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
			ServiceController<? extends Service> service = it.next();
			if (service.get().getApplication() != app) {
				service.destroy();
				it.remove();
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			ServiceController<? extends Service> running = null;
			for (ServiceController<? extends Service> service : services) {
				running = service.get().getClass().getName().equals(intent.getComponent().getClassName()) ? service : running;
			}
			if (running == null) {
				running = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
				services.add(running);
			}
			running.withIntent(intent).startCommand(0, 1);
		}
	}

	public static Registration register(String phone) throws Exception {
		servers();
		startServices();
		final Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		registration.phoneNumber = phone;
		registration.countryCode = "gb";
		registration.onDialogPositive(null, AppConstants.DialogType.SEND_SMS_CODE, null);
		waitFor("the SMS code step", () -> registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification") != null);
		registration.smsCode = registration.getSupportFragmentManager().findFragmentByTag("registration_sms_verification")
				.getArguments().getString("confirmation_code");
		registration.sendRegistration();
		waitFor("the account", () -> SettingsPrefs.getStringPref("registration_jid", null) != null);
		return registration;
	}
}
