/*
 * Builds an IQ in the "quadera:points" namespace. The no-argument constructor makes a get request
 * to the configured XMPP domain; the other wraps Points parsed by PointsIQProvider.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.Points;
import com.quadera.android.util.SettingsPrefs;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public final class PointsIQ extends IQ implements Serializable {
	public PointsIQ() {
		super("query", "quadera:points");
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
		setType(IQ.Type.get);
	}

	public PointsIQ(Points points) {
		super("query", "quadera:points");
		this.points = points;
	}

	private Points points;

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// The query child is written as a self-closing element with no content.
		xml.setEmptyElement();
		return xml;
	}
}
