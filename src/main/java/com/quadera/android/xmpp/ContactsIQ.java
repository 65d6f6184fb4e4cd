/*
 * Builds a set query in the quadera:cs namespace. It writes a force_clean attribute, false unless
 * the boolean constructor sets it, and then appends the content string as its body.
 */
package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.IQ;

public final class ContactsIQ extends IQ {

	public String content = "";
	private String rid = "";
	private boolean forceClean = false;

	public ContactsIQ() {
		super("query", "quadera:cs");
		setType(Type.set);
	}

	public ContactsIQ(String rid) {
		super("query", "quadera:cs");
		setType(Type.set);
		this.rid = rid;
	}

	public ContactsIQ(boolean forceClean) {
		super("query", "quadera:cs");
		setType(Type.set);
		this.forceClean = forceClean;
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.attribute("force_clean", String.valueOf(forceClean));
		xml.rightAngleBracket();
		// Content is appended without escaping, so it must already be well-formed XML.
		xml.append(content);
		return xml;
	}
}
