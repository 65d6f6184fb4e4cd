package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * An XMPP extension that carries the archived id of a message
 */
public class ArchivedExtension implements ExtensionElement {

	String archivedId;

	public ArchivedExtension() {
	}

	public ArchivedExtension(String archivedId) {
		this.archivedId = archivedId;
	}

	@Override
	public String getElementName() {
		return "archived";
	}

	@Override
	public String getNamespace() {
		return "urn:xmpp:mam:tmp";
	}

	@Override
	public CharSequence toXML() {
		return null;
	}
	
}
