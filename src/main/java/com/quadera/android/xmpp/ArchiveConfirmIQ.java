package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ confirming that a message was archived
 */
public final class ArchiveConfirmIQ extends IQ {

	private String messageId;
	private String archivedId;

	/**
	 * Constructor required by smack for subclassing IQ instance
	 */
	ArchiveConfirmIQ() {
		super("query", "urn:xmpp:mam:confirm");
	}

	ArchiveConfirmIQ(String messageId, String archivedId) {
		super("query", "urn:xmpp:mam:confirm");
		this.messageId = messageId;
		this.archivedId = archivedId;
	}

	/*
	 * @see IQ#getIQChildElementBuilder(IQChildElementXmlStringBuilder)
	 */
	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder sb) {
		sb.setEmptyElement();
		return sb;
	}

}
