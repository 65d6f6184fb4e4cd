package com.quadera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadera.android.activity.Registration;
import com.quadera.android.holder.ConnectionStatusEvent;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;
import com.quadera.server.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public final class TestSupport {

	private static StandIns servers;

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
			if (System.currentTimeMillis() > end) {
				Thread.getAllStackTraces().forEach((thread, stack) -> System.err.println(thread + " " + thread.getState() + "\n\tat "
						+ String.join("\n\tat ", java.util.Arrays.stream(stack).map(String::valueOf).toArray(String[]::new))));
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Does what Android does with the service intents the app has sent: creates XMPPService and delivers the started ones (a bind only creates it); a service left by an earlier test's process ends first. */
	public static XMPPService runXmppService() {
		Application app = RuntimeEnvironment.getApplication();
		XMPPService service = XMPPService.getInstance();
		if (service != null && service.getApplication() != app) {
			service.onDestroy();
			service = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!XMPPService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(XMPPService.class, intent).create().get();
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), service.onBind(intent));
			}
			if (intent.getAction() != null) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		return service;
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
		if (XMPPService.getInstance() != null && XMPPService.getInstance().getApplication() == RuntimeEnvironment.getApplication()) {
			runXmppService(); // a running service gets the start Registration asks for
		}
		return registration;
	}

	/** Runs XMPPService and waits for a connection state past "connecting". */
	public static ConnectionStatusEvent connect() throws Exception {
		App.getEventBus().removeStickyEvent(ConnectionStatusEvent.class);
		runXmppService();
		waitFor("the connection", () -> {
			ConnectionStatusEvent label = App.getEventBus().getStickyEvent(ConnectionStatusEvent.class);
			return label != null && label.status > 3;
		});
		return App.getEventBus().getStickyEvent(ConnectionStatusEvent.class);
	}

	private static JsonObject post(String path, JsonObject body) throws Exception {
		HttpsURLConnection http = (HttpsURLConnection) new URL(servers().getServerUrl() + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
	}

	/** Registers another user through the registration API and logs it in with its own XMPP client. */
	public static XMPPTCPConnection peer(String phone) throws Exception {
		JsonObject request = new JsonObject();
		request.addProperty("phone", phone);
		StringBuilder challenge = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((phone + phone + "chatapp").getBytes(StandardCharsets.UTF_8))) {
			challenge.append(String.format("%02x", b));
		}
		request.addProperty("challenge", challenge.toString());
		request.addProperty("code", post("/reg/phone/", request).get("code").getAsString());
		JsonObject account = post("/reg/confirm/", request);
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("localhost").setHost("localhost").setPort(servers().xmppPort)
				.setUsernameAndPassword(account.get("jid").getAsString(), account.get("pass").getAsString())
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
				.setHostnameVerifier((host, session) -> "localhost".equals(host)).setResource("peer").build());
		connection.setPacketReplyTimeout(30000);
		connection.connect().login();
		return connection;
	}

	/** The owner makes a group as MongooseIM's muc light does: its form names the group and its members. */
	public static void group(XMPPTCPConnection owner, String room, String name, String member) throws Exception {
		IQ config = new IQ("query", "http://jabber.org/protocol/muc#owner") {
			@Override
			protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
				xml.rightAngleBracket().append("<x xmlns='jabber:x:data' type='submit'><field var='roomname'><value>" + name
						+ "</value></field></x><item affiliation='member' jid='" + member + "'/>");
				return xml;
			}
		};
		config.setType(IQ.Type.set);
		config.setTo(room);
		owner.createPacketCollectorAndSend(config).nextResultOrThrow();
	}

	/** Registers the app's user with peerPhone, a registered user named peerName, in its phone book; answers the peer once the app lists it as a Quadera contact. */
	public static XMPPTCPConnection quaderaContact(String ownPhone, String peerPhone, String peerName) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
		XMPPTCPConnection peer = peer(peerPhone);
		VCard card = new VCard();
		card.setFirstName(peerName);
		VCardManager.getInstanceFor(peer).saveVCard(card);
		PhoneBook.add(peerName, peerPhone);
		runXmppService();
		register(ownPhone);
		final String jid = peer.getUser().split("/")[0];
		waitFor("the Quadera contact", () -> App.getContactByJid(jid) != null && App.getVisibleContacts().size() > 0);
		return peer;
	}
}
