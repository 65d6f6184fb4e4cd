// Stand-in for Quadera's XMPP server (MongooseIM dialect): Apache Vysper with the archive, blocking and roster extras.
package com.quadera.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.core.session.IoSession;
import org.apache.vysper.mina.MinaBackedSessionContext;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xml.fragment.XMLFragment;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.bind.BindResourceDictionary;
import org.apache.vysper.xmpp.modules.core.compatibility.jabber_iq_auth.JabberIQAuthDictionary;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Affiliation;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.roster.handler.RosterIQHandler;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.ComponentStanzaProcessor;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

final class Xmpp implements StanzaRelay {

	final Store store;
	final Entity server;
	final ResourceRegistry resources = new ResourceRegistry();
	final DefaultServerRuntimeContext context;
	final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	final Conference conference = new Conference("Groups");
	private final DeliveringInternalInboundStanzaRelay delivery;

	/** IQ answers: one to an account's resource goes on to it, one to the server's own push or to a bare JID ends here; none is answered. */
	private final StanzaHandler answers = new StanzaHandler() {
		@Override
		public String getName() {
			return "iq";
		}

		@Override
		public boolean verify(Stanza stanza) {
			return true;
		}

		@Override
		public boolean isSessionRequired() {
			return true;
		}

		@Override
		public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext serverRuntimeContext, boolean isOutboundStanza,
				SessionContext sessionContext, SessionStateHolder sessionStateHolder) {
			if (!isOutboundStanza) {
				sessionContext.getResponseWriter().write(stanza);
			} else if (stanza.getTo() != null && stanza.getTo().isResourceSet()) {
				deliver(stanza.getTo(), StanzaBuilder.createForwardStanza(stanza, new EntityImpl(sessionContext.getInitiatingEntity(),
						resources.getUniqueResourceForSession(sessionContext)), null));
			}
			return null;
		}
	};

	Xmpp(Store store, int port, String keystore, String password) throws Exception {
		this.store = store;
		server = new EntityImpl(null, store.domain, null);
		OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
		storage.add(store);
		storage.add(new MemoryRosterManager());
		storage.add(new MemoryOfflineStorageProvider());
		delivery = new DeliveringInternalInboundStanzaRelay(server, resources, storage);
		ServerFeatures features = new ServerFeatures();
		features.setAuthenticationMethods(Arrays.<SASLMechanism>asList(new StatePlain()));
		List<HandlerDictionary> dictionaries = new ArrayList<>(Arrays.asList(new BaseStreamStanzaDictionary(),
				new StartTLSStanzaDictionary(), new SASLStanzaDictionary(), new BindResourceDictionary(),
				new SessionStanzaDictionary(), new JabberIQAuthDictionary(),
				new NamespaceHandlerDictionary("jabber:iq:roster", new RosterHandler()),
				new NamespaceHandlerDictionary("vcard-temp", new VCardHandler())));
		QuaderaIQHandler quadera = new QuaderaIQHandler(this);
		for (String namespace : QuaderaIQHandler.NAMESPACES) {
			dictionaries.add(new NamespaceHandlerDictionary(namespace, quadera));
		}
		// TLS 1.2: MINA 2.0.2's SslFilter predates TLS 1.3 and now and then stalls after STARTTLS with it
		SSLContext tls = Https.sslContext(keystore, password, "TLSv1.2");
		context = new DefaultServerRuntimeContext(server, this, features, dictionaries, resources) {
			@Override
			public SSLContext getSslContext() {
				return tls;
			}

			@Override
			public StanzaHandler getHandler(Stanza stanza) {
				String type = stanza.getAttributeValue("type");
				boolean answer = "iq".equals(stanza.getName()) && ("result".equals(type) || "error".equals(type))
						&& (stanza.getTo() == null || server.equals(stanza.getTo()) || store.account(stanza.getTo()) != null);
				XMLElement query = stanza.getFirstInnerElement();
				boolean typing = query != null && "quadera:chat:status:x:1".equals(query.getNamespaceURI());
				return answer ? answers : typing ? quadera : super.getHandler(stanza);
			}
		};
		context.setStorageProviderRegistry(storage);
		context.addModule(new ServiceDiscoveryModule());
		context.addModule(new RosterModule());
		context.addModule(new XmppPingModule());
		MUCModule muc = new MUCModule("muc", conference);
		context.addModule(muc);
		RoomConfigHandler roomConfig = new RoomConfigHandler();
		((ComponentStanzaProcessor) muc.getStanzaProcessor()).addHandler(roomConfig);
		((ComponentStanzaProcessor) muc.getStanzaProcessor()).addDictionary(
				new NamespaceHandlerDictionary("http://jabber.org/protocol/muc#admin", roomConfig));
		delivery.setServerRuntimeContext(context);
		DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
		filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
		acceptor.setFilterChainBuilder(filters);
		XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
			@Override
			public void sessionCreated(IoSession session) {
				SessionStateHolder state = new SessionStateHolder();
				session.setAttribute(ATTRIBUTE_VYSPER_SESSION, new Session(context, state, session));
				session.setAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER, state);
			}
		};
		handler.setServerRuntimeContext(context);
		acceptor.setHandler(handler);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	/** Every stanza routed to a local entity passes here: blocked senders are dropped, chat messages archived. */
	@Override
	public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
		Entity sender = stanza.getFrom();
		Map<String, String> members = receiver.getNode() == null ? null
				: store.roomMembers.get(receiver.getBareJID().getFullQualifiedName());
		if ("groupchat".equals(stanza.getAttributeValue("type")) && members != null && sender != null
				&& members.containsKey(sender.getBareJID().getFullQualifiedName())) {
			Entity from = new EntityImpl(receiver.getBareJID(), sender.getBareJID().getFullQualifiedName());
			Store.Archived item = store.archive(sender, receiver, StanzaBuilder.createForwardStanza(stanza, from, receiver));
			confirm(sender, stanza, item);
			for (String member : members.keySet()) {
				if (!store.blocks(EntityImpl.parseUnchecked(member), sender)) {
					toResources(member, with(stanza, archived(member, item)), from);
				}
			}
			return;
		}
		if ("message".equals(stanza.getName()) && store.account(receiver) != null && sender != null) {
			if (store.blocks(receiver, sender)) {
				return;
			}
			if (!stanza.getInnerElementsNamed("body").isEmpty() || !stanza.getInnerElementsNamed("x", "quadera:media").isEmpty()) {
				Store.Archived item = store.archive(sender, receiver, stanza);
				stanza = with(stanza, archived(item.to, item));
				confirm(sender, stanza, item);
			}
		}
		delivery.relay(receiver, withRosterAttributes(stanza), failure);
	}

	/** Groupchat stanzas go to each bound resource, as RFC 6121 drops them at a bare JID. */
	void toResources(String bare, Stanza stanza, Entity from) {
		Entity member = EntityImpl.parseUnchecked(bare);
		for (String resource : resources.getBoundResources(member, false)) {
			Entity to = new EntityImpl(member, resource);
			deliver(to, StanzaBuilder.createForwardStanza(stanza, from, to));
		}
	}

	private static XMLElement archived(String by, Store.Archived item) {
		return new XMLElementBuilder("archived", "urn:xmpp:mam:tmp").addAttribute("by", by)
				.addAttribute("id", String.valueOf(item.id)).build();
	}

	private void confirm(Entity sender, Stanza message, Store.Archived item) {
		String ns = "urn:xmpp:mam:confirm";
		push(sender, new XMLElementBuilder("query", ns).startInnerElement("message", ns)
				.addAttribute("id", message.getAttributeValue("id")).endInnerElement().startInnerElement("archived", ns)
				.addAttribute("id", String.valueOf(item.id)).endInnerElement().build());
	}

	/** Writes an IQ set from the server to the given full JID, or to every bound resource of a bare JID. */
	void push(Entity to, XMLElement query) {
		List<String> targets = to.isResourceSet() ? Arrays.asList(to.getResource())
				: resources.getBoundResources(to, false);
		for (String resource : targets) {
			Entity full = new EntityImpl(to.getBareJID(), resource);
			Entity from = "jabber:iq:roster".equals(query.getNamespaceURI()) ? null : server;
			deliver(full, withRosterAttributes(StanzaBuilder.createIQStanza(from, full, IQStanzaType.SET, "push" + store.token())
					.addPreparedElement(query).build()));
		}
	}

	void deliver(Entity to, Stanza stanza) {
		SessionContext session = resources.getSessionContext(to.getResource());
		if (session != null) {
			session.getResponseWriter().write(stanza);
		}
	}

	static Stanza with(Stanza stanza, XMLElement extra) {
		List<XMLFragment> inner = new ArrayList<>(stanza.getInnerFragments());
		inner.add(extra);
		return new Stanza(stanza.getNamespaceURI(), stanza.getName(), stanza.getNamespacePrefix(), stanza.getAttributes(),
				inner);
	}

	/** Adds the vCard stamp and Facebook id of each contact to roster items, as the app's roster parser reads them. */
	Stanza withRosterAttributes(Stanza stanza) {
		XMLElement query = stanza == null || !"iq".equals(stanza.getName()) ? null : stanza.getFirstInnerElement();
		if (query == null || !"jabber:iq:roster".equals(query.getNamespaceURI())) {
			return stanza;
		}
		List<XMLFragment> items = new ArrayList<>();
		for (XMLElement item : query.getInnerElements()) {
			List<Attribute> attributes = new ArrayList<>(item.getAttributes());
			Store.Account contact = store.account(EntityImpl.parseUnchecked(item.getAttributeValue("jid")));
			if (contact != null) {
				attributes.add(new Attribute("vcard", String.valueOf(contact.vcardStamp)));
				if (contact.fbId != null) {
					attributes.add(new Attribute("fbid", contact.fbId));
				}
			}
			items.add(new XMLElement(item.getNamespaceURI(), item.getName(), item.getNamespacePrefix(), attributes,
					item.getInnerFragments()));
		}
		List<XMLFragment> inner = new ArrayList<>();
		inner.add(new XMLElement(query.getNamespaceURI(), query.getName(), query.getNamespacePrefix(), query.getAttributes(),
				items));
		return new Stanza(stanza.getNamespaceURI(), stanza.getName(), stanza.getNamespacePrefix(), stanza.getAttributes(),
				inner);
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose();
	}

	/** Vysper's session writes from several threads through an unguarded stream-opening flag; this guards it. */
	private static final class Session extends MinaBackedSessionContext {
		Session(ServerRuntimeContext context, SessionStateHolder state, IoSession session) {
			super(context, state, session);
		}

		@Override
		public synchronized void write(Stanza stanza) {
			super.write(stanza);
		}

		@Override
		public synchronized void setIsReopeningXMLStream() {
			super.setIsReopeningXMLStream();
		}

		@Override
		public synchronized void switchToTLS(boolean delayed, boolean clientTls) {
			super.switchToTLS(delayed, clientTls);
		}
	}

	/** PLAIN that refuses an account the server has put in a state (disabled, retired, deleted), naming the state as the SASL condition. */
	private final class StatePlain extends Plain {
		@Override
		public Stanza started(SessionContext sessionContext, SessionStateHolder sessionStateHolder, Stanza authStanza) {
			String credentials = authStanza.getInnerText() == null ? "" : authStanza.getInnerText().getText();
			String[] parts = new String(Base64.getDecoder().decode(credentials.trim()), StandardCharsets.UTF_8).split("\0");
			Store.Account account = parts.length > 1 ? store.accounts.get(parts[1]) : null;
			if (account == null || account.state == null) {
				return super.started(sessionContext, sessionStateHolder, authStanza);
			}
			return new StanzaBuilder("failure", authStanza.getNamespaceURI()).startInnerElement(account.state, authStanza.getNamespaceURI())
					.endInnerElement().build();
		}
	}

	/** Group creation and renaming as MongooseIM's muc light does it: the owner's form sets name and members, all are told. */
	private final class RoomConfigHandler extends DefaultIQHandler {
		@Override
		protected boolean verifyNamespace(Stanza stanza) {
			return verifyInnerNamespace(stanza, "http://jabber.org/protocol/muc#owner")
					|| verifyInnerNamespace(stanza, "http://jabber.org/protocol/muc#admin");
		}

		@Override
		protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext session) {
			Entity room = stanza.getTo().getBareJID();
			String sender = stanza.getFrom().getBareJID().getFullQualifiedName();
			Map<String, String> members = store.roomMembers.get(room.getFullQualifiedName());
			if (members != null && !"owner".equals(members.get(sender))) {
				return ServerErrorResponses.getStanzaError(StanzaErrorCondition.FORBIDDEN, stanza, StanzaErrorType.AUTH,
						"only the owner configures the group", null, null);
			}
			if (members == null) {
				members = new ConcurrentHashMap<>();
				members.put(sender, "owner");
				store.roomMembers.put(room.getFullQualifiedName(), members);
			}
			Set<String> told = new HashSet<>(members.keySet());
			for (XMLElement element : stanza.getFirstInnerElement().getInnerElements()) {
				for (XMLElement field : element.getInnerElementsNamed("field")) {
					if ("roomname".equals(field.getAttributeValue("var")) && !field.getInnerElementsNamed("value").isEmpty()) {
						store.roomNames.put(room.getFullQualifiedName(), field.getInnerElementsNamed("value").get(0)
								.getInnerText().getText());
					}
				}
				String jid = element.getAttributeValue("jid");
				if ("item".equals(element.getName()) && jid != null && !"owner".equals(members.get(jid))) {
					if ("none".equals(element.getAttributeValue("affiliation"))) {
						members.remove(jid);
					} else {
						members.put(jid, "member");
					}
					told.add(jid);
				}
			}
			String name = store.roomNames.getOrDefault(room.getFullQualifiedName(), room.getNode());
			Room vysperRoom = conference.findOrCreateRoom(room, name);
			XMLElementBuilder x = new XMLElementBuilder("x", "mongooseim:muc:light").addAttribute("roomname", name);
			for (String jid : told) {
				String affiliation = members.getOrDefault(jid, "none");
				vysperRoom.getAffiliations().add(EntityImpl.parseUnchecked(jid), Affiliation.fromString(affiliation));
				x.startInnerElement("item", "mongooseim:muc:light").addAttribute("affiliation", affiliation)
						.addAttribute("jid", jid).addAttribute("displayName", EntityImpl.parseUnchecked(jid).getNode())
						.endInnerElement();
			}
			XMLElement notice = x.build();
			for (String jid : told) {
				toResources(jid, StanzaBuilder.createMessageStanza(room, room, MessageStanzaType.GROUPCHAT, null, null)
						.addPreparedElement(notice).build(), room);
			}
			return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
		}
	}

	/** Vysper answers a stored vCard as escaped text; this keeps each vCard as the element it was set with. */
	private final class VCardHandler extends VcardTempIQHandler {
		private final Map<Entity, XMLElement> vCards = new ConcurrentHashMap<>();

		VCardHandler() {
			setPersistenceManager(store);
		}

		@Override
		protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
			Stanza reply = super.handleSet(stanza, serverRuntimeContext, sessionContext);
			Entity owner = sessionContext.getInitiatingEntity().getBareJID();
			if (IQStanzaType.RESULT.value().equals(reply.getAttributeValue("type"))) {
				vCards.put(owner, stanza.getFirstInnerElement());
				tellContacts(owner);
			}
			return reply;
		}

		/** Pushes the owner's roster item, with its new vCard stamp, to every contact holding it, as the app reloads a vCard on a changed stamp. */
		private void tellContacts(Entity owner) {
			RosterManager rosters = (RosterManager) context.getStorageProvider(RosterManager.class);
			try {
				for (RosterItem item : rosters.retrieve(owner)) {
					RosterItem mine = rosters.getContact(item.getJid(), owner);
					if (mine != null) {
						push(item.getJid(), new XMLElementBuilder("query", "jabber:iq:roster").startInnerElement("item", "jabber:iq:roster")
								.addAttribute("jid", owner.getFullQualifiedName()).addAttribute("subscription", mine.getSubscriptionType().value())
								.endInnerElement().build());
					}
				}
			} catch (RosterException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
			Entity owner = (stanza.getTo() != null ? stanza.getTo() : sessionContext.getInitiatingEntity()).getBareJID();
			if (store.account(owner) == null) {
				return super.handleGet(stanza, serverRuntimeContext, sessionContext);
			}
			XMLElement vCard = vCards.get(owner);
			return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
					.addPreparedElement(vCard != null ? vCard : new XMLElementBuilder("vCard", "vcard-temp").build()).build();
		}
	}

	private final class RosterHandler extends RosterIQHandler {
		@Override
		protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
			return withRosterAttributes(super.handleGet(stanza, serverRuntimeContext, sessionContext));
		}
	}
}
