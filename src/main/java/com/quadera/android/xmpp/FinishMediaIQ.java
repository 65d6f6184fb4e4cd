/*
 * Builds a query in the quadera:media:finished namespace. It writes one child element for each
 * non-empty field, in the order fileid, url, ext, msgid, and adds progress unless progress is -1.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public final class FinishMediaIQ extends IQ {

	private String fileId = "";
	private String url = "";
	private String ext = "";
	private String msgId;
	/**
	 * -1 means no progress. Example: progress 40 is written as a progress element with text 40,
	 * while -1 writes nothing.
	 */
	int progress = -1;

	public FinishMediaIQ(String fileId, String url, String ext, String msgId) {
		super("query", "quadera:media:finished");
		this.fileId = fileId;
		this.url = url;
		this.ext = ext;
		this.msgId = msgId;
	}

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		if (!TextUtils.isEmpty(fileId)) {
			xml.element("fileid", fileId);
		}
		if (!TextUtils.isEmpty(url)) {
			xml.element("url", url);
		}
		if (!TextUtils.isEmpty(ext)) {
			xml.element("ext", ext);
		}
		if (!TextUtils.isEmpty(msgId)) {
			xml.element("msgid", msgId);
		}
		if (progress != -1) {
			xml.element("progress", Integer.toString(progress));
		}
		return xml;
	}
}
