/*
 * Builds a get IQ in the "quadera:pd_status" namespace addressed to the configured XMPP domain.
 * Its query child is empty. The second constructor also keeps a PrizeDrawStatus, though
 * serialization never reads it.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class PrizeDrawStatusIQ extends IQ {
	protected PrizeDrawStatusIQ() {
		super("query", "quadera:pd_status");
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
	}

	protected PrizeDrawStatusIQ(PrizeDrawStatus status) {
		super("query", "quadera:pd_status");
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
		prizeDrawStatus = status;
	}

	private PrizeDrawStatus prizeDrawStatus;
	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// The query is sent as a self-closing element, so the request carries no parameters.
		xml.setEmptyElement();
		return xml;
	}

}
