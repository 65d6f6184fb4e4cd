/*
 * Sends an empty get query in the quadera:banners namespace to the configured XMPP domain, which
 * defaults to quadera.org. The three lists are filled by BannersIQProvider, one list per banner
 * group.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.Banner;
import com.quadera.android.util.SettingsPrefs;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

@Deprecated
public final class BannersIQ extends IQ {

	public ArrayList<Banner> timeBanners = new ArrayList<>();
	ArrayList<Banner> maxPercentageBanners = new ArrayList<>();
	ArrayList<Banner> averagePercentageBanners = new ArrayList<>();

	protected BannersIQ() {
		super("query", "quadera:banners");
		setType(Type.get);
		setTo(SettingsPrefs.getStringPref("xmpp_domain", "quadera.org"));
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
		return xml;
	}

}
