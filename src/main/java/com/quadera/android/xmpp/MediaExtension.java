package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public final class MediaExtension implements ExtensionElement {
	String type;
	String url;
	String fileId;
	String expire;
	String latitude;
	String longitude;
	String thumbnail;
	String thumbnailType;
	String ext;
	String duration;
	String address;

	public final void setType(String type) {
		this.type = type;
	}

	@Override
	public final String getElementName() {
		return "x";
	}

	@Override
	public final String getNamespace() {
		return "quadera:media";
	}

	@Override
	public final CharSequence toXML() {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.optAttribute("type", type);
		xml.rightAngleBracket();
		xml.optElement("url", url);
		xml.optElement("fileid", fileId);
		xml.optElement("lat", latitude);
		xml.optElement("lon", longitude);
		xml.optElement("thumbnail", thumbnail);
		xml.optElement("thumbnailtype", thumbnailType);
		xml.optElement("ext", ext);
		xml.optElement("duration", duration);
		xml.optElement("address", address);
		xml.closeElement(this);
		return xml;
	}
}
