/*
 * Holds a parsed x element from a room stanza: the room name, a map from JID to affiliation and a
 * map from JID to display name. RoomExtensionProvider fills these values, and the element name and
 * namespace are fixed.
 */
package com.quadera.android.xmpp;

import java.util.HashMap;

import org.jivesoftware.smack.packet.ExtensionElement;

public final class RoomExtension implements ExtensionElement {

	String roomName;
	HashMap<String, String> affiliations;
	HashMap<String, String> displayNames;

	RoomExtension(String name, HashMap<String, String> affiliations,
			HashMap<String, String> displayNames) {
		this.roomName = name;
		this.affiliations = affiliations;
		this.displayNames = displayNames;
	}

	@Override
	public final String getElementName() {
		return "x";
	}

	@Override
	public final String getNamespace() {
		return "mongooseim:muc:light";
	}

	@Override
	public final CharSequence toXML() {
		return null;
	}
}
