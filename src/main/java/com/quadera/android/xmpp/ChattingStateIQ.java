/*
 * Sends a set query to the configured XMPP domain; the flag only chooses between the started and
 * stopped namespaces, and the query body is empty.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class ChattingStateIQ extends IQ {

	public ChattingStateIQ(boolean isStart) {
		super("query", isStart ? "quadera:chatting_started" : "quadera:chatting_stopped");
		setType(Type.set);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "quadera.org"));
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.setEmptyElement();
		return xml;
	}
}
