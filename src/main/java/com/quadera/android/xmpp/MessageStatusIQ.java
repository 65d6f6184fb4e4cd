/*
 * Builds an IQ in the "quadera:chat:status" namespace that lists chats by JID. When jidList is
 * non-empty, one bare chat element is written per JID. Otherwise, chat elements with received and
 * seen timestamps come from two maps that addStatus fills or that MessageStatusIQProvider passes
 * in.
 */
package com.quadera.android.xmpp;

import android.support.v4.util.ArrayMap;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public final class MessageStatusIQ extends IQ {


	public MessageStatusIQ() {
		super("query", "quadera:chat:status");
	}


	public enum MessageStatusType {
		Seen, Received
	}

	/**
	 * These assignments run after the field initializers, so the passed maps replace the empty
	 * defaults; the same map objects are kept, not copies.
	 */
	public MessageStatusIQ(ArrayMap<String, String> receivedByJid, ArrayMap<String, String> seenByJid) {
		super("query", "quadera:chat:status");
		this.receivedByJid = receivedByJid;
		this.seenByJid = seenByJid;
	}

	public ArrayMap<String, String> seenByJid = new ArrayMap<>();
	public ArrayMap<String, String> receivedByJid = new ArrayMap<>();

	/**
	 * When non-empty, this list decides the output and both timestamp maps are ignored.
	 */
	public List<String> jidList = new LinkedList<>();

	/**
	 * A second status of the same type for a JID replaces the earlier timestamp.
	 */
	public final void addStatus(MessageStatusType type, String timestamp, String jid) {
		if (type.equals(MessageStatusType.Received)) {
			receivedByJid.put(jid, timestamp);
		} else if (type.equals(MessageStatusType.Seen)) {
			seenByJid.put(jid, timestamp);
		}
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		if (jidList.size() > 0) {
			for (String jid : jidList) {
				xml.halfOpenElement("chat");
				xml.attribute("jid", jid);
				xml.closeEmptyElement();
			}
		} else {
			Collection<String> jids = new LinkedList<String>(receivedByJid.keySet());
			// Seen JIDs come first in insertion order, then received-only ones are appended and
			// duplicates are dropped; e.g. seen {a}, received {b, a} writes a, then b.
			Collection<String> seenJidList = new LinkedHashSet<String>(seenByJid.keySet());

			if (jids.size() > 0) {
				seenJidList.addAll(jids);
			}
			for (String jid : seenJidList) {
				xml.halfOpenElement("chat");
				xml.attribute("jid", jid);
				// A JID present in only one map gets only that attribute.
				if (receivedByJid.get(jid) != null) {
					xml.attribute("received", receivedByJid.get(jid));
				}
				if (seenByJid.get(jid) != null) {
					xml.attribute("seen", seenByJid.get(jid));
				}
				xml.closeEmptyElement();
			}
		}
		return xml;
	}
}
