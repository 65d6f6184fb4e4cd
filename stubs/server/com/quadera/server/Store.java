// Stand-in for the Quadera back end's data: accounts, points, prize draws, contact books, archive, media.
package com.quadera.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempPersistenceManager;
import org.apache.vysper.xml.fragment.XMLElement;

public final class Store implements AccountManagement, UserAuthorization, VcardTempPersistenceManager {

	static final class Account {
		String phone;
		String pass;
		String state;
		String country;
		String pushId;
		String appKey;
		String vcard;
		long vcardStamp;
		boolean fbRemoved;
		String fbId;
		String fbToken;
		long fbSynced;
		long registered = System.currentTimeMillis();
		long chattingSince;
		long chattingSeconds;
		int friendsJoined;
		int friendsWon;
		boolean friendsNotSeen;
		final Set<Long> days = new HashSet<>();
		final Set<String> book = new HashSet<>();
		final List<long[]> history = new ArrayList<>();
		final Map<String, List<XMLElement>> privacyLists = new LinkedHashMap<>();
		String defaultList;
		final Map<String, String[]> chatStatus = new ConcurrentHashMap<>();
	}

	static final class Prize {
		String id;
		String owner;
		int value;
		int points;
		long time;
		int period;
		boolean seen;
		String collectedWith;
		String collectedTo;
	}

	static final class Archived {
		long id;
		long time;
		String from;
		String to;
		XMLElement message;
	}

	static final class Media {
		String owner;
		String receiver;
		byte[] data;
		long expires;
	}

	final String domain;
	final SecureRandom random = new SecureRandom();
	final Map<String, String> config = new LinkedHashMap<>();
	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	final Map<String, String> codes = new ConcurrentHashMap<>();
	final Map<String, String> appKeys = new ConcurrentHashMap<>();
	final Map<String, Media> media = new ConcurrentHashMap<>();
	final Map<String, String> roomNames = new ConcurrentHashMap<>();
	final Map<String, Map<String, String>> roomMembers = new ConcurrentHashMap<>();
	final List<Prize> prizes = new ArrayList<>();
	final List<Archived> archive = new ArrayList<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	public final List<String> crashes = new ArrayList<>();
	final long started = System.currentTimeMillis();
	long periodStart = started;
	long lastConfirmed = periodStart;
	int periods;

	Store(String domain) {
		this.domain = domain;
	}

	void serverUrl(String serverUrl) {
		String[] entries = { "register_multiplier", "10", "friends_joined_multiplier", "20", "app_installed_multiplier", "1",
				"friends_won_multiplier", "50", "days_in_usage_multiplier", "2", "chatting_seconds_for_point", "60",
				"seconds_per_point", "60", "friends_number_to_win", "3", "period_seconds", "604800",
				"currency", "GBP", "currency_sign", "\u00a3", "main_value", "1000", "secondary_value", "100",
				"secondary_number", "5", "loyalty_value", "10", "loyalty_number", "10", "advertisement_level", "1",
				"min_version", "1", "about_quadera", serverUrl + "/about", "past_winners", serverUrl + "/winners",
				"first_tier_prizes_name", "Main prize", "second_tier_prizes_name", "Secondary prizes",
				"third_tier_prizes_name", "Loyalty prizes", "amazon_website_url", "https://www.amazon.co.uk",
				"ad_layout", "1", "media_expire_seconds", "2592000", "charity", "Children's Hospital Trust",
				"charity_logo", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==",
				"donate_email_mandatory", "true", "gift_products", "books:Book token|cinema:Cinema tickets for two",
				"media_available", "1" };
		for (int i = 0; i < entries.length; i += 2) {
			config.put(entries[i], entries[i + 1]);
		}
	}

	int conf(String key) {
		return Integer.parseInt(config.get(key));
	}

	static String digits(String phone) {
		return phone.replaceAll("[^0-9]", "");
	}

	String token() {
		return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
	}

	synchronized String requestCode(String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(digits(phone), code);
		return code;
	}

	/** Checks the code; makes the account (or gives the number's account a new password). Null when the code is wrong. */
	synchronized Account confirm(String phone, String code) {
		String number = digits(phone);
		if (code == null || !code.equals(codes.get(number))) {
			return null;
		}
		codes.remove(number);
		Account account = accounts.get(number);
		if (account == null) {
			account = new Account();
			account.phone = number;
			accounts.put(number, account);
			for (Account other : accounts.values()) {
				if (other != account && other.book.contains(number)) {
					other.friendsJoined++;
				}
			}
		}
		account.pass = token();
		return account;
	}

	Account account(Entity jid) {
		return jid == null || !domain.equals(jid.getDomain()) || jid.getNode() == null ? null : accounts.get(jid.getNode());
	}

	synchronized int points(Account account) {
		return conf("register_multiplier") + account.friendsJoined * conf("friends_joined_multiplier")
				+ account.friendsWon * conf("friends_won_multiplier") + account.days.size() * conf("days_in_usage_multiplier")
				+ (int) (account.chattingSeconds / conf("chatting_seconds_for_point")) + conf("app_installed_multiplier");
	}

	long timeLeft() {
		return Math.max(0, (periodStart + conf("period_seconds") * 1000L - System.currentTimeMillis()) / 1000);
	}

	/** Closes the running period: the account with most points wins the main prize, its friends are told. */
	synchronized Prize draw() {
		Account winner = null;
		int max = 0;
		for (Account a : accounts.values()) {
			if (winner == null || points(a) > max) {
				winner = a;
				max = points(a);
			}
		}
		for (Account a : accounts.values()) {
			a.history.add(new long[] { periodStart, points(a), max });
		}
		periodStart = lastConfirmed = System.currentTimeMillis();
		periods++;
		if (winner == null) {
			return null;
		}
		Prize prize = new Prize();
		prize.id = String.valueOf(prizes.size() + 1);
		prize.owner = winner.phone;
		prize.value = conf("main_value");
		prize.points = max;
		prize.time = lastConfirmed;
		prize.period = periods;
		prizes.add(prize);
		for (Account a : accounts.values()) {
			if (a.book.contains(winner.phone)) {
				a.friendsWon++;
				a.friendsNotSeen = true;
			}
		}
		return prize;
	}

	synchronized Archived archive(Entity from, Entity to, XMLElement message) {
		Archived item = new Archived();
		item.id = archive.size() + 1;
		item.time = System.currentTimeMillis();
		item.from = from.getBareJID().getFullQualifiedName();
		item.to = to.getBareJID().getFullQualifiedName();
		item.message = message;
		archive.add(item);
		return item;
	}

	/** XEP-0016 on the receiver's default list: the first item by order that matches the sender decides. */
	boolean blocks(Entity receiver, Entity sender) {
		Account a = account(receiver);
		List<XMLElement> list = a == null || a.defaultList == null ? null : a.privacyLists.get(a.defaultList);
		if (list == null || sender == null) {
			return false;
		}
		List<XMLElement> items = new ArrayList<>(list);
		items.sort((x, y) -> Long.compare(Long.parseLong(x.getAttributeValue("order")), Long.parseLong(y.getAttributeValue("order"))));
		for (XMLElement item : items) {
			String type = item.getAttributeValue("type");
			boolean matches = type == null || "jid".equals(type)
					&& sender.getBareJID().getFullQualifiedName().equals(item.getAttributeValue("value"));
			if (matches && (item.getInnerElements().isEmpty() || !item.getInnerElementsNamed("message").isEmpty())) {
				return "deny".equals(item.getAttributeValue("action"));
			}
		}
		return false;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getVcard(Entity jid) {
		Account a = account(jid);
		return a == null ? null : a.vcard;
	}

	@Override
	public boolean setVcard(Entity jid, String vcard) {
		Account a = account(jid);
		if (a != null) {
			a.vcard = vcard;
			a.vcardStamp = System.currentTimeMillis();
		}
		return a != null;
	}

	@Override
	public void addUser(Entity username, String password) {
		throw new UnsupportedOperationException("accounts are made by /reg/confirm/");
	}

	@Override
	public void changePassword(Entity username, String password) {
		Account a = account(username);
		if (a != null) {
			a.pass = password;
		}
	}

	@Override
	public boolean verifyAccountExists(Entity jid) {
		return account(jid) != null;
	}

	@Override
	public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
		Account a = account(jid);
		return a != null && a.pass.equals(passwordCleartext);
	}

	@Override
	public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
		Account a = accounts.get(username.contains("@") ? username.substring(0, username.indexOf('@')) : username);
		return a != null && a.pass.equals(passwordCleartext);
	}
}
