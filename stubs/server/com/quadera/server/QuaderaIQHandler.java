// Stand-in for the Quadera server's own IQs (quadera:*), privacy lists, account removal and the urn:xmpp:mam:tmp archive.
package com.quadera.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

final class QuaderaIQHandler extends DefaultIQHandler {

	static final List<String> NAMESPACES = Arrays.asList("quadera:appkey", "quadera:points", "quadera:tiers_config",
			"quadera:static_values", "quadera:pd_status", "quadera:pd_collect", "quadera:update_prize_details",
			"quadera:banners", "quadera:points:history", "quadera:version", "quadera:pushid", "quadera:cs",
			"quadera:fb:x:1", "quadera:chat:status", "quadera:chat:status:x:1", "quadera:chatting_started", "quadera:chatting_stopped",
			"jabber:iq:register", "jabber:iq:privacy", "urn:xmpp:mam:tmp");
	private static final List<String> STATIC_VALUES = Arrays.asList("about_quadera", "past_winners",
			"first_tier_prizes_name", "second_tier_prizes_name", "third_tier_prizes_name", "amazon_website_url",
			"friends_joined_multiplier", "friends_won_multiplier", "days_in_usage_multiplier", "seconds_per_point",
			"app_installed_multiplier", "ad_layout");

	private final Xmpp xmpp;
	private final Store store;

	QuaderaIQHandler(Xmpp xmpp) {
		this.xmpp = xmpp;
		this.store = xmpp.store;
	}

	@Override
	protected boolean verifyNamespace(Stanza stanza) {
		XMLElement query = stanza.getFirstInnerElement();
		return query != null && NAMESPACES.contains(query.getNamespaceURI());
	}

	@Override
	protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
		return handle(stanza, session);
	}

	@Override
	protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
		return handle(stanza, session);
	}

	private static String text(XMLElement parent, String name) {
		List<XMLElement> found = parent.getInnerElementsNamed(name);
		XMLText text = found.isEmpty() ? null : found.get(0).getInnerText();
		return text == null ? (found.isEmpty() ? null : "") : text.getText();
	}

	private static void add(StanzaBuilder reply, String ns, String name, Object value) {
		reply.startInnerElement(name, ns).addText(String.valueOf(value)).endInnerElement();
	}

	private static void counter(StanzaBuilder reply, String ns, String name, long value, long points) {
		reply.startInnerElement(name, ns).addAttribute("value", String.valueOf(value))
				.addAttribute("points", String.valueOf(points)).endInnerElement();
	}

	private Stanza error(IQStanza stanza, StanzaErrorCondition condition, String text) {
		return ServerErrorResponses.getStanzaError(condition, stanza, StanzaErrorType.CANCEL, text, null, null);
	}

	private Stanza handle(IQStanza stanza, SessionContext session) {
		Entity user = session.getInitiatingEntity().getBareJID();
		Store.Account account = store.account(user);
		if (account == null) {
			return error(stanza, StanzaErrorCondition.NOT_ALLOWED, "no such account");
		}
		XMLElement query = stanza.getFirstInnerElement();
		String ns = query.getNamespaceURI();
		StanzaBuilder reply = StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT);
		reply.startInnerElement("query", ns);
		synchronized (store) {
			account.days.add(System.currentTimeMillis() / 86400000L);
			try {
				switch (ns) {
				case "quadera:appkey":
					if (account.appKey == null) {
						account.appKey = store.token();
						store.appKeys.put(account.appKey, account.phone);
					}
					reply.startInnerElement("appkey", ns).addAttribute("expire",
							String.valueOf(System.currentTimeMillis() / 1000 + store.conf("media_expire_seconds")))
							.addText(account.appKey).endInnerElement();
					break;
				case "quadera:points":
					points(reply, ns, account);
					break;
				case "quadera:tiers_config": {
					long total = 0;
					for (Store.Prize prize : store.prizes) {
						total += prize.value;
					}
					reply.startInnerElement("currency", ns).addAttribute("string", store.config.get("currency"))
							.addAttribute("sign", store.config.get("currency_sign")).endInnerElement();
					tier(reply, ns, "main", "1", store.config.get("main_value"));
					tier(reply, ns, "secondary", store.config.get("secondary_number"), store.config.get("secondary_value"));
					tier(reply, ns, "loyalty", store.config.get("loyalty_number"), store.config.get("loyalty_value"));
					tier(reply, ns, "winners", String.valueOf(store.prizes.size()), String.valueOf(total));
					reply.startInnerElement("advertisement_level", ns)
							.addAttribute("value", store.config.get("advertisement_level")).endInnerElement();
					reply.startInnerElement("quadera_start", ns)
							.addAttribute("value", new SimpleDateFormat("yyyy", Locale.US).format(new Date(store.started))).endInnerElement();
					break;
				}
				case "quadera:static_values":
					for (String key : STATIC_VALUES) {
						add(reply, ns, key, store.config.get(key));
					}
					break;
				case "quadera:pd_status":
					prizeDrawStatus(reply, ns, account);
					break;
				case "quadera:pd_collect": {
					String type = text(query, "type");
					if ("won".equals(type)) {
						for (Store.Prize prize : store.prizes) {
							prize.seen |= prize.owner.equals(account.phone);
						}
					} else if ("friends".equals(type)) {
						account.friendsNotSeen = false;
					} else {
						return error(stanza, StanzaErrorCondition.BAD_REQUEST, "type is won or friends");
					}
					add(reply, ns, "text", "seen");
					add(reply, ns, "type", type);
					break;
				}
				case "quadera:update_prize_details": {
					String problem = claim(query, account);
					add(reply, ns, "success", problem == null ? "1" : "0");
					if (problem != null) {
						add(reply, ns, "errorDescription", problem);
					}
					break;
				}
				case "quadera:banners": {
					int max = 1;
					for (Store.Account a : store.accounts.values()) {
						max = Math.max(max, store.points(a));
					}
					int percent = store.points(account) * 100 / max;
					reply.startInnerElement("max_percentage", ns).startInnerElement("banner", ns)
							.addAttribute("interval_begin", String.valueOf(percent / 10 * 10))
							.addAttribute("interval_end", String.valueOf(percent / 10 * 10 + 10))
							.addAttribute("message", "You have " + percent + "% of the leader's tickets").endInnerElement()
							.endInnerElement();
					break;
				}
				case "quadera:points:history": {
					String limit = text(query, "limit");
					int from = Math.max(0, account.history.size() - (limit == null ? 6 : Integer.parseInt(limit)));
					long sum = 0;
					for (long[] period : account.history.subList(from, account.history.size())) {
						reply.startInnerElement("period", ns);
						add(reply, ns, "start", period[0]);
						add(reply, ns, "points", period[1]);
						add(reply, ns, "max_points", period[2]);
						reply.endInnerElement();
						sum += period[1];
					}
					add(reply, ns, "avg_points", account.history.size() == from ? 0 : sum / (account.history.size() - from));
					break;
				}
				case "quadera:version": {
					String version = text(query, "version");
					boolean current = version != null && version.matches("\\d+.*")
							&& Integer.parseInt(version.replaceAll("^(\\d+).*", "$1")) >= store.conf("min_version");
					add(reply, ns, "status", current ? "ok" : "incorrect-version");
					break;
				}
				case "quadera:pushid":
					account.pushId = text(query, "id");
					break;
				case "quadera:cs":
					syncContacts(query, account, user);
					reply.addAttribute("rid", stanza.getID());
					break;
				case "quadera:fb:x:1":
					if (text(query, "revoke") != null) {
						account.fbId = account.fbToken = null;
						account.fbRemoved = true;
					} else if (text(query, "token") != null) {
						account.fbId = text(query, "id");
						account.fbToken = text(query, "token");
						account.fbSynced = System.currentTimeMillis();
						account.fbRemoved = false;
					}
					reply.startInnerElement("status", ns).addAttribute("removed", String.valueOf(account.fbRemoved));
					if (account.fbSynced != 0) {
						reply.addAttribute("synced", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(account.fbSynced)));
					}
					reply.endInnerElement();
					if (account.fbId != null) {
						add(reply, ns, "id", account.fbId);
						add(reply, ns, "token", account.fbToken);
					}
					break;
				case "quadera:chat:status":
					chatStatus(stanza, query, reply, ns, account, user);
					break;
				case "quadera:chat:status:x:1": {
					Entity peer = stanza.getTo() == null ? null : stanza.getTo().getBareJID();
					if (store.account(peer) == null || store.blocks(peer, user)) {
						return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, "no such contact");
					}
					Entity from = new EntityImpl(user, xmpp.resources.getUniqueResourceForSession(session));
					for (String resource : xmpp.resources.getBoundResources(peer, false)) {
						Entity to = new EntityImpl(peer, resource);
						xmpp.deliver(to, StanzaBuilder.createIQStanza(from, to, IQStanzaType.SET, stanza.getID())
								.addPreparedElement(query).build());
					}
					break;
				}
				case "quadera:chatting_started":
					account.chattingSince = System.currentTimeMillis();
					break;
				case "quadera:chatting_stopped":
					if (account.chattingSince != 0) {
						account.chattingSeconds += (System.currentTimeMillis() - account.chattingSince) / 1000;
						account.chattingSince = 0;
					}
					break;
				case "jabber:iq:register":
					if (text(query, "remove") == null) {
						return error(stanza, StanzaErrorCondition.BAD_REQUEST, "only account removal is offered");
					}
					store.accounts.remove(account.phone);
					break;
				case "jabber:iq:privacy":
					return privacy(stanza, query, reply, ns, account);
				case "urn:xmpp:mam:tmp":
					archive(query, reply, ns, user, session);
					return null;
				default:
					return error(stanza, StanzaErrorCondition.FEATURE_NOT_IMPLEMENTED, ns);
				}
			} catch (RosterException e) {
				return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, e.getMessage());
			}
		}
		reply.endInnerElement();
		return reply.build();
	}

	private static void tier(StanzaBuilder reply, String ns, String name, String number, String value) {
		reply.startInnerElement(name, ns).addAttribute("number", number).addAttribute("value", value).endInnerElement();
	}

	private void points(StanzaBuilder reply, String ns, Store.Account account) {
		int max = 0;
		for (Store.Account other : store.accounts.values()) {
			max = Math.max(max, store.points(other));
		}
		counter(reply, ns, "registered", 1, store.conf("register_multiplier"));
		counter(reply, ns, "installed", 1, store.conf("app_installed_multiplier"));
		counter(reply, ns, "friends_joined", account.friendsJoined, account.friendsJoined * store.conf("friends_joined_multiplier"));
		counter(reply, ns, "friends_won", account.friendsWon, account.friendsWon * store.conf("friends_won_multiplier"));
		counter(reply, ns, "days_used", account.days.size(), account.days.size() * store.conf("days_in_usage_multiplier"));
		counter(reply, ns, "chatting_time", account.chattingSeconds, account.chattingSeconds / store.conf("chatting_seconds_for_point"));
		add(reply, ns, "points", store.points(account));
		add(reply, ns, "max_points", max);
		add(reply, ns, "carried_over", 0);
		add(reply, ns, "timeleft", store.timeLeft());
		add(reply, ns, "last_confirmed_time", store.lastConfirmed);
	}

	private void prizeDrawStatus(StanzaBuilder reply, String ns, Store.Account account) {
		for (Store.Prize prize : store.prizes) {
			if (prize.owner.equals(account.phone) && !prize.seen) {
				reply.startInnerElement("not_seen", ns).addAttribute("type", "main")
						.addAttribute("value", String.valueOf(prize.value)).addAttribute("currency", store.config.get("currency"))
						.endInnerElement();
				break;
			}
		}
		for (Store.Prize prize : store.prizes) {
			if (prize.owner.equals(account.phone) && prize.collectedWith == null) {
				reply.startInnerElement("prize", ns).addAttribute("id", prize.id).addAttribute("type", "main")
						.addAttribute("value", String.valueOf(prize.value)).addAttribute("currency", store.config.get("currency"))
						.addAttribute("time", String.valueOf(prize.time / 1000)).addAttribute("periodkey", String.valueOf(prize.period))
						.addAttribute("text", "Main prize").addAttribute("manual", "1").addAttribute("amazon", "1")
						.addAttribute("bank", "1").addAttribute("paypal", "1").addAttribute("country", account.country);
				offers(reply, ns, prize.value + " " + store.config.get("currency"));
				reply.endInnerElement();
			} else if (account.book.contains(prize.owner)) {
				reply.startInnerElement("friend_won", ns).addAttribute("jid", prize.owner + "@" + store.domain)
						.addAttribute("points", String.valueOf(prize.points)).endInnerElement();
			}
		}
		if (account.friendsNotSeen) {
			reply.startInnerElement("friends_not_seen", ns).endInnerElement();
		}
		reply.startInnerElement("friends_won", ns)
				.addAttribute("points", String.valueOf(account.friendsWon * store.conf("friends_won_multiplier"))).endInnerElement();
		add(reply, ns, "last_confirmed_time", store.lastConfirmed);
	}

	/** The donation and gift voucher products a prize can be collected as, and the texts of the collect screens. */
	private void offers(StanzaBuilder reply, String ns, String prize) {
		String charity = store.config.get("charity");
		reply.addAttribute("donate", "1").addAttribute("donateButtonColor", "#2E7D32").addAttribute("donateButtonText", "Give it to " + charity)
				.addAttribute("donateButtonTextColor", "#FFFFFF").addAttribute("donateCharityLogo", store.config.get("charity_logo"))
				.addAttribute("donateCharityText", charity + " can receive your prize").addAttribute("donateMainImage", "")
				.addAttribute("donateTitleText", "Donate to " + charity).addAttribute("donateBodyText", charity + " receives the whole " + prize)
				.addAttribute("donationConfirmedMainText", charity + " thanks you for " + prize)
				.addAttribute("donateIsEmailMandatory", store.config.get("donate_email_mandatory"))
				.addAttribute("sharingText", "I gave my Quadera prize to " + charity);
		add(reply, ns, "button_text", "Amazon voucher");
		add(reply, ns, "collect_title", "Amazon voucher");
		add(reply, ns, "collect_body", "An Amazon voucher worth " + prize + " is sent to you by e-mail");
		add(reply, ns, "collect_subtitle", "Use it at " + store.config.get("amazon_website_url"));
		add(reply, ns, "boilerplate_text", "Prizes are paid within 28 days");
		add(reply, ns, "collect_confirm", "Your Amazon voucher worth " + prize + " is on its way");
		reply.startInnerElement("giftxoxo", ns);
		add(reply, ns, "header", "Choose a gift voucher worth " + prize);
		add(reply, ns, "footer", "Vouchers are sent by e-mail");
		add(reply, ns, "collectButtonText", "Gift voucher");
		reply.startInnerElement("products", ns);
		int order = 0;
		for (String product : store.config.get("gift_products").split("\\|")) {
			reply.startInnerElement("product", ns).addAttribute("id", product.split(":")[0]).addAttribute("order", String.valueOf(order++))
					.addAttribute("name", product.split(":")[1]).addAttribute("imageUrl", "")
					.addAttribute("description", product.split(":")[1] + " worth " + prize).endInnerElement();
		}
		reply.endInnerElement().endInnerElement();
	}

	/** Records how the prize is paid out; answers why not when it can't be. */
	private String claim(XMLElement query, Store.Account account) {
		String id = text(query, "id");
		String status = text(query, "status");
		Store.Prize prize = null;
		for (Store.Prize p : store.prizes) {
			if (p.id.equals(id) && p.owner.equals(account.phone)) {
				prize = p;
			}
		}
		if (prize == null) {
			return "Unknown prize";
		}
		if (prize.collectedWith != null) {
			return "Prize already collected";
		}
		if (!Arrays.asList("10", "20", "30", "40", "50", "60").contains(status)) {
			return "Unknown collection method";
		}
		String email = text(query, "email");
		if ("50".equals(status) && (email == null || !email.contains("@"))) {
			return "A valid e-mail address is needed";
		}
		if ("40".equals(status) && "true".equals(store.config.get("donate_email_mandatory")) && (email == null || !email.contains("@"))) {
			return "A valid e-mail address is needed";
		}
		String product = text(query, "product_id");
		if ("60".equals(status) && (product == null || product.isEmpty() || !("|" + store.config.get("gift_products")).contains("|" + product + ":"))) {
			return "Choose a product";
		}
		if ("20".equals(status) && (query.getInnerElementsNamed("bank_details").isEmpty()
				|| query.getInnerElementsNamed("bank_details").get(0).getInnerElements().isEmpty())) {
			return "Bank details are missing";
		}
		prize.collectedWith = status;
		prize.collectedTo = "60".equals(status) ? product : email;
		prize.seen = true;
		return null;
	}

	private void syncContacts(XMLElement query, Store.Account account, Entity user) throws RosterException {
		if ("true".equals(query.getAttributeValue("force_clean"))) {
			account.book.clear();
		}
		for (XMLElement entry : query.getInnerElementsNamed("item")) {
			if ("add".equals(entry.getAttributeValue("action"))) {
				account.book.add(Store.digits(entry.getAttributeValue("phone")));
			} else if ("remove".equals(entry.getAttributeValue("action"))) {
				account.book.remove(Store.digits(entry.getAttributeValue("phone")));
			}
		}
		RosterManager rosters = (RosterManager) xmpp.context.getStorageProvider(RosterManager.class);
		for (String phone : account.book) {
			if (store.accounts.containsKey(phone) && !phone.equals(account.phone)) {
				Entity contact = new EntityImpl(phone, store.domain, null);
				befriend(rosters, user, contact);
				befriend(rosters, contact, user);
			}
		}
	}

	private void befriend(RosterManager rosters, Entity owner, Entity contact) throws RosterException {
		if (rosters.getContact(owner, contact) == null) {
			rosters.addContact(owner, new RosterItem(contact, SubscriptionType.BOTH));
			xmpp.push(owner, new XMLElementBuilder("query", "jabber:iq:roster").startInnerElement("item", "jabber:iq:roster")
					.addAttribute("jid", contact.getFullQualifiedName()).addAttribute("subscription", "both")
					.endInnerElement().build());
		}
	}

	private void chatStatus(IQStanza stanza, XMLElement query, StanzaBuilder reply, String ns, Store.Account account, Entity user) {
		for (XMLElement chat : query.getInnerElementsNamed("chat")) {
			String peer = chat.getAttributeValue("jid");
			Store.Account other = store.account(EntityImpl.parseUnchecked(peer));
			if (stanza.getIQType() == IQStanzaType.SET) {
				String[] marks = account.chatStatus.containsKey(peer) ? account.chatStatus.get(peer) : new String[2];
				marks[0] = chat.getAttributeValue("received") != null ? chat.getAttributeValue("received") : marks[0];
				marks[1] = chat.getAttributeValue("seen") != null ? chat.getAttributeValue("seen") : marks[1];
				account.chatStatus.put(peer, marks);
				if (other != null) {
					xmpp.push(EntityImpl.parseUnchecked(peer).getBareJID(), status(ns, user.getFullQualifiedName(), marks));
				}
			} else {
				String[] marks = other == null ? null : other.chatStatus.get(user.getFullQualifiedName());
				reply.addPreparedElement(status(ns, peer, marks == null ? new String[2] : marks).getFirstInnerElement());
			}
		}
	}

	private static XMLElement status(String ns, String jid, String[] marks) {
		XMLElementBuilder query = new XMLElementBuilder("query", ns).startInnerElement("chat", ns).addAttribute("jid", jid);
		if (marks[0] != null) {
			query.addAttribute("received", marks[0]);
		}
		if (marks[1] != null) {
			query.addAttribute("seen", marks[1]);
		}
		return query.endInnerElement().build();
	}

	private Stanza privacy(IQStanza stanza, XMLElement query, StanzaBuilder reply, String ns, Store.Account account) {
		List<XMLElement> lists = query.getInnerElementsNamed("list");
		if (stanza.getIQType() == IQStanzaType.GET) {
			if (lists.isEmpty()) {
				if (account.defaultList != null) {
					reply.startInnerElement("default", ns).addAttribute("name", account.defaultList).endInnerElement();
					reply.startInnerElement("active", ns).addAttribute("name", account.defaultList).endInnerElement();
				}
				for (String name : account.privacyLists.keySet()) {
					reply.startInnerElement("list", ns).addAttribute("name", name).endInnerElement();
				}
			} else {
				String name = lists.get(0).getAttributeValue("name");
				if (!account.privacyLists.containsKey(name)) {
					return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, name);
				}
				reply.startInnerElement("list", ns).addAttribute("name", name);
				for (XMLElement item : account.privacyLists.get(name)) {
					reply.addPreparedElement(item);
				}
				reply.endInnerElement();
			}
		} else if (!lists.isEmpty()) {
			String name = lists.get(0).getAttributeValue("name");
			List<XMLElement> items = new ArrayList<>(lists.get(0).getInnerElementsNamed("item"));
			if (items.isEmpty()) {
				account.privacyLists.remove(name);
			} else {
				account.privacyLists.put(name, items);
			}
		} else {
			for (XMLElement choice : query.getInnerElements()) {
				String name = choice.getAttributeValue("name");
				if (name != null && !account.privacyLists.containsKey(name)) {
					return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, name);
				}
				account.defaultList = name;
			}
		}
		reply.endInnerElement();
		return reply.build();
	}

	/** Answers the count and last id, then sends each archived message after from_id. */
	private void archive(XMLElement query, StanzaBuilder reply, String ns, Entity user, SessionContext session) {
		String fromId = query.getAttributeValue("from_id");
		long after = fromId == null ? 0 : Long.parseLong(fromId);
		String me = user.getFullQualifiedName();
		List<Store.Archived> found = new ArrayList<>();
		for (Store.Archived item : store.archive) {
			if (item.id > after && (item.from.equals(me) || item.to.equals(me)
					|| store.roomMembers.getOrDefault(item.to, Collections.<String, String>emptyMap()).containsKey(me))) {
				found.add(item);
			}
		}
		add(reply, ns, "count", found.size());
		add(reply, ns, "last", found.isEmpty() ? "" : String.valueOf(found.get(found.size() - 1).id));
		session.getResponseWriter().write(reply.endInnerElement().build());
		Entity to = new EntityImpl(user, xmpp.resources.getUniqueResourceForSession(session));
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (Store.Archived item : found) {
			xmpp.deliver(to, StanzaBuilder.createMessageStanza(xmpp.server, to, null, null).startInnerElement("result", ns)
					.addAttribute("id", String.valueOf(item.id)).startInnerElement("forwarded", "urn:xmpp:forward:0")
					.startInnerElement("delay", "urn:xmpp:delay").addAttribute("stamp", stamp.format(new Date(item.time)))
					.endInnerElement().addPreparedElement(item.message).endInnerElement().endInnerElement().build());
		}
	}
}
