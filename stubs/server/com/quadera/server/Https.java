// Stand-in for Quadera's HTTPS services: registration API, media server, feedback form and crash collector.
package com.quadera.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

final class Https {

	private final Store store;
	private final Gson gson = new Gson();
	final HttpsServer server;

	Https(Store store, int port, String keystore, String password) throws Exception {
		this.store = store;
		SSLContext ssl = sslContext(keystore, password, "TLS");
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/reg/phone/", e -> registerPhone(e));
		server.createContext("/reg/confirm/", e -> confirm(e));
		server.createContext("/media/", e -> media(e));
		server.createContext("/forms/", e -> feedback(e));
		server.createContext("/android_v2/", e -> crash(e));
		server.start();
	}

	static SSLContext sslContext(String keystore, String password, String protocol) throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance(protocol);
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[16384];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private void json(HttpExchange exchange, int status, Object answer) throws IOException {
		send(exchange, status, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> result(String result) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", result);
		return answer;
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private void registerPhone(HttpExchange exchange) throws IOException {
		JsonObject request = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
		try {
			String phone = request.get("phone").getAsString();
			if (!md5(phone + phone + "chatapp").equals(request.get("challenge").getAsString())) {
				json(exchange, 200, result("bad challenge"));
				return;
			}
			Map<String, Object> answer = result("ok");
			answer.put("code", store.requestCode(phone));
			json(exchange, 200, answer);
		} catch (Exception e) {
			json(exchange, 400, result(String.valueOf(e)));
		}
	}

	private void confirm(HttpExchange exchange) throws IOException {
		JsonObject request = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
		if (!request.has("phone") || !request.has("code")) {
			json(exchange, 400, result("phone and code are needed"));
			return;
		}
		boolean known = store.accounts.containsKey(Store.digits(request.get("phone").getAsString()));
		Store.Account account = store.confirm(request.get("phone").getAsString(), request.get("code").getAsString());
		if (account == null) {
			json(exchange, 200, result("wrong code"));
			return;
		}
		if (request.has("fbid") && request.has("fbtoken")) {
			account.fbId = request.get("fbid").getAsString();
			account.fbToken = request.get("fbtoken").getAsString();
			account.fbSynced = System.currentTimeMillis();
		} else if (request.has("fbrevoke") && request.get("fbrevoke").getAsBoolean()) {
			account.fbId = account.fbToken = null;
			account.fbRemoved = true;
		}
		account.country = request.has("lang") ? request.get("lang").getAsString() : "gb";
		Map<String, Object> answer = result("ok");
		answer.put("jid", account.phone);
		answer.put("pass", account.pass);
		answer.put("domain", store.domain);
		Map<String, Integer> points = new LinkedHashMap<>();
		for (String key : new String[] { "register_multiplier", "friends_joined_multiplier", "app_installed_multiplier",
				"friends_won_multiplier", "days_in_usage_multiplier", "chatting_seconds_for_point" }) {
			points.put(key, store.conf(key));
		}
		answer.put("points", points);
		answer.put("first_installation", known ? 0 : 1);
		answer.put("timeleft", store.timeLeft());
		answer.put("friends_number_to_win", store.conf("friends_number_to_win"));
		json(exchange, 200, answer);
	}

	private void media(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String owner = path.length > 3 ? store.appKeys.get(path[3]) : null;
		if (store.conf("media_available") == 0) {
			send(exchange, 503, "text/plain", new byte[0]);
			return;
		}
		if (owner == null || !store.accounts.containsKey(owner)) {
			send(exchange, 403, "text/plain", new byte[0]);
			return;
		}
		if ("reserve".equals(path[2])) {
			Store.Media media = new Store.Media();
			media.owner = owner;
			String fileId = store.token();
			store.media.put(fileId, media);
			Map<String, Object> answer = new HashMap<>();
			answer.put("fileid", fileId);
			json(exchange, 200, answer);
		} else if ("upload".equals(path[2]) && path.length > 4) {
			String fileId = URLDecoder.decode(path[4], "UTF-8");
			Store.Media media = store.media.get(fileId);
			if (media == null || !media.owner.equals(owner) || media.data != null) {
				send(exchange, media == null ? 404 : 403, "text/plain", new byte[0]);
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			String content = new String(body(exchange), StandardCharsets.ISO_8859_1);
			for (String part : content.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (part.substring(0, split).contains("name=\"receiver\"")) {
					media.receiver = value;
				} else if (part.substring(0, split).contains("name=\"inputfile\"")) {
					media.data = value.getBytes(StandardCharsets.ISO_8859_1);
				}
			}
			media.expires = System.currentTimeMillis() + store.conf("media_expire_seconds") * 1000L;
			Map<String, Object> answer = new HashMap<>();
			answer.put("fileid", fileId);
			answer.put("exp", media.expires / 1000);
			json(exchange, media.data == null || media.receiver == null ? 400 : 200, answer);
		} else if ("download".equals(path[2]) && path.length > 4) {
			Store.Media media = store.media.get(path[4]);
			if (media == null || media.data == null || media.receiver == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else if (media.expires < System.currentTimeMillis()) {
				send(exchange, 410, "text/plain", new byte[0]);
			} else if (!owner.equals(media.owner) && !(owner + "@" + store.domain).equals(media.receiver)
					&& !store.roomMembers.getOrDefault(media.receiver, new HashMap<>()).containsKey(owner + "@" + store.domain)) {
				send(exchange, 403, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "application/octet-stream", media.data);
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private void feedback(HttpExchange exchange) throws IOException {
		Map<String, String> entries = new LinkedHashMap<>();
		for (String pair : new String(body(exchange), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			entries.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		boolean ok = "POST".equals(exchange.getRequestMethod()) && entries.containsKey("entry.669595862");
		if (ok) {
			synchronized (store) {
				store.feedback.add(entries);
			}
		}
		send(exchange, ok ? 200 : 400, "text/html", "<html><body>Your response has been recorded.</body></html>"
				.getBytes(StandardCharsets.UTF_8));
	}

	private void crash(HttpExchange exchange) throws IOException {
		String report = new String(body(exchange), StandardCharsets.UTF_8);
		synchronized (store) {
			store.crashes.add(report);
		}
		json(exchange, 200, result("ok"));
	}
}
