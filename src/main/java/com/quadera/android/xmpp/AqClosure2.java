package com.quadera.android.xmpp;

import java.util.List;
import java.util.logging.Level;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.StringUtils;

final class AqClosure2 implements Runnable {
    final XmppConnection connection;
    final List stanzas;

    AqClosure2(XmppConnection xmppConnection, List list) {
        this.connection = xmppConnection;
        this.stanzas = list;
    }

    @Override
    public final void run() {
        for (Stanza stanza : (List<Stanza>) this.stanzas) {
            for (StanzaListener processPacket : this.connection.stanzaListeners) {
                try {
                    processPacket.processPacket(stanza);
                } catch (SmackException.NotConnectedException e) {
                    XmppConnection.LOGGER.log(Level.FINER, "Received not connected exception", e);
                }
            }
            // Listeners registered for a single stanza id are notified once
            String stanzaId = stanza.getStanzaId();
            if (!StringUtils.isNullOrEmpty(stanzaId)) {
                StanzaListener stanzaListener = (StanzaListener) this.connection.stanzaIdListeners.remove(stanzaId);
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
