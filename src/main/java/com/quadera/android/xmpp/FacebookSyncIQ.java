/*
 * Builds a query in the quadera:fb:x:1 namespace and sends it to the configured XMPP domain.
 * setAction chooses both the body and the IQ type, so it must be called before the packet is
 * serialized.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class FacebookSyncIQ extends IQ {

	public enum SyncAction {
		REVOKE, QUERY_STATUS, SEND_TOKEN
	}

	SyncAction action = null;
	String fbId = "";
	String token = "";
	String lastSynced = null;

	public FacebookSyncIQ() {
		super("query", "quadera:fb:x:1");
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "quadera.org"));
	}

	/**
	 * REVOKE and SEND_TOKEN become set queries and QUERY_STATUS a get; a null action throws here.
	 */
	public final void setAction(SyncAction action) {
		this.action = action;
		if (action.equals(SyncAction.REVOKE)
				|| action.equals(SyncAction.SEND_TOKEN)) {
			setType(Type.set);
		} else {
			setType(Type.get);
		}
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		if (action.equals(SyncAction.REVOKE)) {
			xml.element("revoke", "");
		} else if (action.equals(SyncAction.QUERY_STATUS)) {
			xml.element("status", "");
		} else {
			// SEND_TOKEN writes fbId and token as id and token children.
			xml.element("id", fbId);
			xml.element("token", token);
		}
		return xml;
	}

}
