/*
 * Parses a version reply by copying the text of the status element into a new VersionIQ's status
 * field, stopping at the closing query tag. Other elements are ignored.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IQProvider implementation used for version.
 * */
public final class VersionIQProvider extends IQProvider {
	
	/*
	 * @see IQProvider#parse(XmlPullParser, int)
	 */
	@Override
	public final Element parse(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		final VersionIQ iq = new VersionIQ();
		String tagName = "";
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType != XmlPullParser.START_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName()))
						break;
					// Clearing the name keeps whitespace after the status end tag from overwriting
					// the status.
					tagName = "";
				} else if (eventType == XmlPullParser.TEXT) {
					String text = parser.getText();
					if ("status".equals(tagName)) {
						iq.status = text;
					}

				}
			}
			eventType = parser.next();
		}

		Logger.debug("VersionIQProvider", "IQ received");
		
		return iq;
	}
}
