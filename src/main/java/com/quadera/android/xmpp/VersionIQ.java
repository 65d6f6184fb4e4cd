/*
 * Version IQ in the quadera:version namespace. The one-argument constructor builds a get request
 * from the local full JID to the configured domain, reporting the OS, app version, OS release and
 * device. The no-argument constructor is what VersionIQProvider fills with the server's status
 * reply.
 */
package com.quadera.android.xmpp;

import android.os.Build;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ reporting the client version and device
 */
public final class VersionIQ extends IQ {

	private String version = "";
	/**
	 * Package-private so VersionIQProvider can set it directly, and it stays "" if the reply has
	 * no status.
	 */
	String status = "";

	/**
	 * Constructor required by smack for subclassing IQ instance
	 */
	public VersionIQ() {
		super("query", "quadera:version");
	}

	public VersionIQ(String version) {
		super("query", "quadera:version");
		this.version = version;
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
		setFrom(SettingsPrefs.getFullJid());
	}

	/*
	 * @see IQ#getIQChildElementBuilder(IQChildElementXmlStringBuilder)
	 */
	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder sb) {
		sb.rightAngleBracket();
		sb.element("os", "Android");
		sb.element("version", this.version);
		sb.element("osversion", Build.VERSION.RELEASE);
		// Joins the three build fields with ", ", for example "a, b, c".
		sb.element("model", Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL);
		return sb;
	}
	
}
