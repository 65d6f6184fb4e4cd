/*
 * Parses the reply to a prize-details update. The text of success sets the flag when it equals 1,
 * and errorDescription text is kept. Parsing stops at the closing query tag, and both values are
 * returned in a result-form UpdatePrizeDetailsIQ.
 */
package com.quadera.android.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdatePrizeDetailsResultProvider extends IQProvider {

	@Override
	public final Element parse(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		// If either element is missing, the result reports false and a null description.
		boolean success = false;
		String errorDescription = null;
		String tagName = "";
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				if ("success".equals(tagName)) {
					// nextText moves the parser to the element's end tag. For example, "1" gives
					// true and "0" gives false, while non-numeric text throws
					// NumberFormatException out of parse.
					success = Integer.parseInt(parser.nextText()) == 1;
				} else if ("errorDescription".equals(tagName)) {
					errorDescription = parser.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				break;
			}
			eventType = parser.next();
		}

		return new UpdatePrizeDetailsIQ(success, errorDescription);
	}
}
