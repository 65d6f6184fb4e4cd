package com.quadera.android.xmpp;

import com.quadera.android.model.TiersConfig;
import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ requesting the tiers configuration of the client
 */
public final class TiersConfigIQ extends IQ {

	private TiersConfig config;

	/**
	 * Constructor required by smack for subclassing IQ instance
	 */
	public TiersConfigIQ() {
		super("query", "quadera:tiers_config");
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
	}

	public TiersConfigIQ(TiersConfig config) {
		super("query", "quadera:tiers_config");
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
		this.config = config;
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
