// Stand-in for Quadera's group rooms at muc.<domain> (MongooseIM MUC light): members get the room's messages without joining.
package com.quadera.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLFragment;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

final class Rooms implements Component, StanzaProcessor {

	static final String LIGHT = "mongooseim:muc:light";
	static final String OWNER = "http://jabber.org/protocol/muc#owner";
	static final String ADMIN = "http://jabber.org/protocol/muc#admin";

	static final class Room {
		String name = "";
		final Map<String, String> affiliations = new LinkedHashMap<>();
	}

	final Map<String, Room> rooms = new ConcurrentHashMap<>();
	private final Xmpp xmpp;

	Rooms(Xmpp xmpp) {
		this.xmpp = xmpp;
	}

	@Override
	public String getSubdomain() {
		return "muc";
	}

	@Override
	public StanzaProcessor getStanzaProcessor() {
		return this;
	}

	@Override
	public void processTLSEstablished(SessionContext sessionContext, SessionStateHolder sessionStateHolder) {
	}

	@Override
	public void processStanza(ServerRuntimeContext context, SessionContext session, Stanza stanza, SessionStateHolder state) {
		handle(stanza.getFrom(), stanza);
	}

	/** Vysper's presence handler does not pass directed presence on to components: Xmpp hands it here with its sender. */
	synchronized void handle(Entity from, Stanza stanza) {
		String to = stanza.getAttributeValue("to");
		Entity roomJid = EntityImpl.parseUnchecked(to.split("/")[0]);
		String user = from.getBareJID().getFullQualifiedName();
		Room room = rooms.get(roomJid.getFullQualifiedName());
		String type = stanza.getAttributeValue("type");
		if ("presence".equals(stanza.getName())) {
			if (room == null && !"unavailable".equals(type)) {
				room = new Room();
				room.affiliations.put(user, "owner");
				rooms.put(roomJid.getFullQualifiedName(), room);
			}
			if (room != null && !"unavailable".equals(type) && room.affiliations.containsKey(user)) {
				send(from, new StanzaBuilder("presence", "jabber:client").addAttribute("from", to)
						.addAttribute("to", from.getFullQualifiedName()).startInnerElement("x", "http://jabber.org/protocol/muc#user")
						.startInnerElement("item", "http://jabber.org/protocol/muc#user").addAttribute("affiliation", room.affiliations.get(user))
						.addAttribute("role", "moderator").addAttribute("jid", from.getFullQualifiedName()).endInnerElement()
						.startInnerElement("status", "http://jabber.org/protocol/muc#user").addAttribute("code", "110").endInnerElement()
						.startInnerElement("status", "http://jabber.org/protocol/muc#user").addAttribute("code", "201").endInnerElement()
						.endInnerElement().build());
			}
		} else if ("message".equals(stanza.getName())) {
			if (room != null && "groupchat".equals(type) && room.affiliations.containsKey(user)) {
				List<XMLFragment> inner = new ArrayList<>(stanza.getInnerFragments());
				inner.add(extension(room));
				for (String member : room.affiliations.keySet()) {
					send(EntityImpl.parseUnchecked(member), new Stanza("jabber:client", "message", null, new StanzaBuilder("message")
							.addAttribute("from", roomJid.getFullQualifiedName() + "/" + user).addAttribute("to", member)
							.addAttribute("type", "groupchat").addAttribute("id", stanza.getAttributeValue("id")).build().getAttributes(), inner));
				}
			}
		} else if ("iq".equals(stanza.getName()) && ("set".equals(type) || "get".equals(type))) {
			XMLElement query = stanza.getFirstInnerElement();
			String ns = query == null ? null : query.getNamespaceURI();
			boolean owner = room != null && "owner".equals(room.affiliations.get(user));
			Map<String, String> changes = new LinkedHashMap<>();
			boolean allowed = room != null && (OWNER.equals(ns) || ADMIN.equals(ns)) && "set".equals(type);
			for (XMLElement item : allowed ? query.getInnerElementsNamed("item") : new ArrayList<XMLElement>()) {
				String jid = EntityImpl.parseUnchecked(item.getAttributeValue("jid")).getBareJID().getFullQualifiedName();
				String affiliation = item.getAttributeValue("affiliation");
				changes.put(jid, affiliation);
				allowed &= owner ? !"owner".equals(room.affiliations.get(jid)) : jid.equals(user) && "none".equals(affiliation);
			}
			allowed &= owner || OWNER.equals(ns) ? owner : !changes.isEmpty();
			StanzaBuilder answer = StanzaBuilder.createIQStanza(roomJid, from, allowed ? IQStanzaType.RESULT : IQStanzaType.ERROR,
					stanza.getAttributeValue("id"));
			if (!allowed) {
				send(from, answer.startInnerElement("error", "jabber:client").addAttribute("type", "auth")
						.startInnerElement("forbidden", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement().endInnerElement().build());
				return;
			}
			List<String> told = new ArrayList<>(room.affiliations.keySet());
			if (OWNER.equals(ns) && !query.getInnerElementsNamed("destroy").isEmpty()) {
				rooms.remove(roomJid.getFullQualifiedName());
				room.affiliations.clear();
			}
			for (XMLElement x : OWNER.equals(ns) ? query.getInnerElementsNamed("x", "jabber:x:data") : new ArrayList<XMLElement>()) {
				for (XMLElement field : x.getInnerElementsNamed("field")) {
					if ("roomname".equals(field.getAttributeValue("var")) && !field.getInnerElementsNamed("value").isEmpty()) {
						room.name = field.getInnerElementsNamed("value").get(0).getInnerText().getText();
					}
				}
			}
			for (Map.Entry<String, String> change : changes.entrySet()) {
				if ("none".equals(change.getValue())) {
					room.affiliations.remove(change.getKey());
				} else {
					room.affiliations.put(change.getKey(), change.getValue());
				}
			}
			send(from, answer.build());
			for (String member : room.affiliations.keySet()) {
				if (!told.contains(member)) {
					told.add(member);
				}
			}
			XMLElement notice = extension(room);
			for (String member : told) {
				send(EntityImpl.parseUnchecked(member), StanzaBuilder.createMessageStanza(roomJid, EntityImpl.parseUnchecked(member),
						null, null).addAttribute("type", "groupchat").addPreparedElement(notice).build());
			}
		}
	}

	/** The room as the app's RoomExtensionProvider reads it: name, and each member's affiliation and display name. */
	private XMLElement extension(Room room) {
		StanzaBuilder x = new StanzaBuilder("x", LIGHT).addAttribute("roomname", room.name);
		for (Map.Entry<String, String> item : room.affiliations.entrySet()) {
			Store.Account account = xmpp.store.account(EntityImpl.parseUnchecked(item.getKey()));
			x.startInnerElement("item", LIGHT).addAttribute("affiliation", item.getValue()).addAttribute("jid", item.getKey())
					.addAttribute("displayName", account != null ? account.phone : item.getKey()).endInnerElement();
		}
		return x.build();
	}

	/** Sends to the given resource, or to every bound resource of a member: Vysper drops groupchat messages sent to a bare JID. */
	private void send(Entity to, Stanza stanza) {
		try {
			for (String resource : to.isResourceSet() ? Arrays.asList(to.getResource()) : xmpp.resources.getBoundResources(to, false)) {
				xmpp.relay(new EntityImpl(to.getBareJID(), resource), stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
			}
		} catch (DeliveryException e) {
			throw new IllegalStateException(e);
		}
	}
}
