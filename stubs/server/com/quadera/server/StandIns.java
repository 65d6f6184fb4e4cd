// Stand-in for Quadera's servers: starts the XMPP and HTTPS stand-ins on this machine's loopback.
package com.quadera.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public final class StandIns {

	public static final String DOMAIN = "localhost";
	public static final String KEYSTORE = System.getProperty("quadera.keystore", "stubs/server/localhost.jks");
	public static final String PASSWORD = "changeit";

	public final Store store;
	public final int xmppPort;
	public final int httpsPort;
	private final Xmpp xmpp;
	private final Https https;
	private final ScheduledExecutorService draws = Executors.newSingleThreadScheduledExecutor();

	private StandIns(int xmppPort, int httpsPort) throws Exception {
		System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		store = new Store(DOMAIN);
		https = new Https(store, httpsPort, KEYSTORE, PASSWORD);
		this.httpsPort = https.server.getAddress().getPort();
		store.serverUrl(getServerUrl());
		xmpp = new Xmpp(store, xmppPort, KEYSTORE, PASSWORD);
		this.xmppPort = xmpp.acceptor.getLocalAddress().getPort();
		long period = store.conf("period_seconds");
		draws.scheduleAtFixedRate(store::draw, period, period, TimeUnit.SECONDS);
	}

	/** Starts every stand-in; port 0 picks a free port, a fixed port another run on this machine holds is waited for. */
	public static StandIns start(int xmppPort, int httpsPort) throws Exception {
		for (int port : new int[] { xmppPort, httpsPort }) {
			for (long end = System.currentTimeMillis() + 600000; port != 0 && !free(port) && System.currentTimeMillis() < end;) {
				Thread.sleep(1000);
			}
		}
		return new StandIns(xmppPort, httpsPort);
	}

	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return socket.isBound();
		} catch (IOException e) {
			return false;
		}
	}

	public String getServerUrl() {
		return "https://" + DOMAIN + ":" + httpsPort;
	}

	/** Puts the number's account in a state its logins are refused with (user-disabled, user-retired, user-deleted...); null lifts it. */
	public void accountState(String phone, String state) {
		store.accounts.get(Store.digits(phone)).state = state;
	}

	public boolean hasAccount(String phone) {
		return store.accounts.containsKey(Store.digits(phone));
	}

	/** The Facebook id and token the server holds for the number's account. */
	public String[] facebook(String phone) {
		Store.Account account = store.accounts.get(Store.digits(phone));
		return new String[] { account.fbId, account.fbToken };
	}

	public String vcard(String phone) {
		return store.accounts.get(Store.digits(phone)).vcard;
	}

	public java.util.List<java.util.Map<String, String>> feedback() {
		synchronized (store) {
			return new java.util.ArrayList<>(store.feedback);
		}
	}

	/** Sends the number's account a message from the Quadera service account, as the operators' console does; a voucher code rides in quadera:voucher. */
	public void serviceMessage(String phone, String body, String voucherCode) throws Exception {
		Entity to = EntityImpl.parse(Store.digits(phone) + "@" + DOMAIN);
		StanzaBuilder message = StanzaBuilder.createMessageStanza(EntityImpl.parse("service@" + DOMAIN), to, MessageStanzaType.CHAT, null, body)
				.addAttribute("id", "service" + store.token());
		if (voucherCode != null) {
			message.startInnerElement("x", "quadera:voucher").startInnerElement("code", "quadera:voucher").addText(voucherCode)
					.endInnerElement().endInnerElement();
		}
		xmpp.relay(to, message.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
	}

	/** Changes one of the server's settings (min_version, friends_number_to_win...). */
	public void config(String key, String value) {
		store.config.put(key, value);
	}

	public void stop() {
		draws.shutdownNow();
		xmpp.stop();
		https.server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandIns servers = start(Integer.parseInt(args.length > 0 ? args[0] : "5222"),
				Integer.parseInt(args.length > 1 ? args[1] : "8443"));
		System.out.println("XMPP on " + DOMAIN + ":" + servers.xmppPort + ", HTTPS on " + servers.getServerUrl());
	}
}
