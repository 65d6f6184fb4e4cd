// Stand-in for Quadera's servers: starts the XMPP and HTTPS stand-ins on this machine's loopback.
package com.quadera.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
