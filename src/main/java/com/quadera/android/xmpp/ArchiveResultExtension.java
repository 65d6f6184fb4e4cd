package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;

public final class ArchiveResultExtension implements ExtensionElement {
    String archiveId = "";
    String archiveJid = "";
    MediaExtension forwardedMessage = null;
    DescriptionElement forwardedStanza = null;
    RoomExtension forwardedDelay = null;
    String messageId = "";
    String queryId = "";
    String recipient = "";
    String sender = "";
    String timestamp = "";

    @Override
    public final String getElementName() {
        return "result";
    }

    @Override
    public final String getNamespace() {
        return "urn:xmpp:mam:tmp";
    }

    @Override
    public final CharSequence toXML() {
        return "<mam msgId=\"" + this.messageId + "\" archiveid=\"" + this.archiveId + "\"/>";
    }
}
