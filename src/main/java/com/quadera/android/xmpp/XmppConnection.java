package com.quadera.android.xmpp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.StringUtils;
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
				new AcknowledgedStanzasNotifier(XmppConnection.this, Collections.singletonList(stanza)).run();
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

	static final class AcknowledgedStanzasNotifier implements Runnable {
		final XmppConnection connection;
		final List<Stanza> stanzas;

		AcknowledgedStanzasNotifier(XmppConnection xmppConnection, List<Stanza> list) {
			this.connection = xmppConnection;
			this.stanzas = list;
		}

		@Override
		public final void run() {
			for (Stanza stanza : this.stanzas) {
				for (StanzaListener listener : this.connection.stanzaListeners) {
					try {
						listener.processPacket(stanza);
					} catch (SmackException.NotConnectedException e) {
						XmppConnection.LOGGER.log(Level.FINER, "Received not connected exception", e);
					}
				}
				// Listeners registered for a single stanza id are notified once
				String stanzaId = stanza.getStanzaId();
				if (!StringUtils.isNullOrEmpty(stanzaId)) {
					StanzaListener stanzaListener = this.connection.stanzaIdListeners.remove(stanzaId);
					if (stanzaListener != null) {
						try {
							stanzaListener.processPacket(stanza);
						} catch (SmackException.NotConnectedException e) {
							XmppConnection.LOGGER.log(Level.FINER, "Received not connected exception", e);
						}
					}
				}
			}
		}
	}
}
