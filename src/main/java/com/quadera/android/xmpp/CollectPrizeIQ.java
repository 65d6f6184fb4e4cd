/*
 * Builds a query in the quadera:pd_collect namespace whose body is a single type child element
 * holding the type passed to the constructor.
 */
package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.IQ;

public final class CollectPrizeIQ extends IQ {

	private String type = "";
	private String text = "";

	public CollectPrizeIQ(String text, String type) {
		super("query", "quadera:pd_collect");
		this.type = type;
		this.text = text;
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		xml.element("type", type);
		return xml;
	}
}
