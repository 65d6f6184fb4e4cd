package com.quadera.android.xmpp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public final class XmppConnection extends XMPPTCPConnection {
	static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(XmppConnection.class.getName());
	final List<StanzaListener> stanzaListeners = new CopyOnWriteArrayList<>();
	final Map<String, StanzaListener> stanzaIdListeners = new ConcurrentHashMap<>();

	public XmppConnection(XMPPTCPConnectionConfiguration configuration) {
		super(configuration);
		super.addStanzaAcknowledgedListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				new AqClosure2(XmppConnection.this, Collections.singletonList(stanza)).run();
			}
		});
	}

	@Override
	public void addStanzaAcknowledgedListener(StanzaListener listener) {
		stanzaListeners.add(listener);
	}

	@Override
	public boolean removeStanzaAcknowledgedListener(StanzaListener listener) {
		return stanzaListeners.remove(listener);
	}

	@Override
	public StanzaListener addStanzaIdAcknowledgedListener(String id, StanzaListener listener) {
		return stanzaIdListeners.put(id, listener);
	}

	@Override
	public StanzaListener removeStanzaIdAcknowledgedListener(String id) {
		return stanzaIdListeners.remove(id);
	}
}
