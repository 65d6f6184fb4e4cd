/*
 * Holds the fields of one result element in the urn:xmpp:mam:tmp namespace. The fields are
 * package-visible so code in this package can fill them directly.
 */
package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;

public final class ArchiveResultExtension implements ExtensionElement {
    String archiveId = "";
    String body = "";
    MediaExtension media = null;
    DescriptionElement description = null;
    RoomExtension room = null;
    String messageId = "";
    String stamp = "";
    String recipient = "";
    String type = "";
    String from = "";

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
        // Serializes only the message id and archive id, as a mam element rather than a result
        // element, and drops every other field.
        return "<mam msgId=\"" + this.messageId + "\" archiveid=\"" + this.archiveId + "\"/>";
    }
}
