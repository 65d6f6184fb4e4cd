/*
 * Parses a chat status query into two maps keyed by JID, received and seen timestamps, stopping at
 * the closing query tag. It builds a MessageStatusIQ from them and hands it to
 * ChatUtils.sendReceipts before returning it, so receipts go out as a side effect of parsing.
 */
package com.quadera.android.xmpp;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MessageStatusIQProvider extends IQProvider {

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {

		ArrayMap<String, String> received = new ArrayMap<String, String>();
		ArrayMap<String, String> seen = new ArrayMap<String, String>();

		int eventType = parser.getEventType();
		parsing:
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

				case XmlPullParser.START_TAG:
					if ("chat".equals(parser.getName())) {
						// The jid attribute is used as the map key even when it is absent from the
						// tag.
						String jid = parser.getAttributeValue("", "jid");
						String receivedAt = parser.getAttributeValue("", "received");
						// Empty or missing timestamps are skipped, so a chat with only seen lands
						// only in the seen map.
						if (!TextUtils.isEmpty(receivedAt)) {
							received.put(jid, receivedAt);
						}
						String seenAt = parser.getAttributeValue("", "seen");
						if (!TextUtils.isEmpty(seenAt)) {
							seen.put(jid, seenAt);
						}
					}
					break;
				case XmlPullParser.TEXT:
					parser.getText();
					break;
				case XmlPullParser.END_TAG:
					if ("query".equals(parser.getName())) {
						// The labeled break leaves the loop without calling next(), leaving the
						// parser on the query end tag.
						break parsing;
					}

			}
			eventType = parser.next();
		}

		// The log shows both maps as parsed, before sendReceipts runs.
		Logger.log("MessageStatusIQProvider", "Received=" + received + ", seen=" + seen);
		MessageStatusIQ statusIQ = new MessageStatusIQ(received, seen);
		ChatUtils.sendReceipts(statusIQ);
		return statusIQ;
	}
}
