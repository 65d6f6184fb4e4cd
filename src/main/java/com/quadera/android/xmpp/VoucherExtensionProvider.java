/*
 * Parses a voucher x extension by copying the text inside the code element into a new
 * VoucherExtension's code. It returns as soon as an x end tag is reached.
 */
package com.quadera.android.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ExtensionElementProvider implementation that handles the Voucher codes.
 */
public final class VoucherExtensionProvider extends ExtensionElementProvider {

	protected VoucherExtensionProvider() {
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		VoucherExtension extension = new VoucherExtension();
		int eventType = parser.getEventType();
		String tagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				// Returning here leaves the parser positioned on the x end tag.
				if ("x".equals(parser.getName())) {
					return extension;
				}
				// Clearing the name keeps whitespace after the code element from overwriting the
				// code.
				tagName = "";
			} else if (eventType == XmlPullParser.TEXT) {
				String text = parser.getText();
				if (tagName.equals("code")) {
					extension.code = text;
				}
			}
			eventType = parser.next();
		}
		// Reached only if the document ends before any x end tag, and the code is still whatever
		// was read by then.
		return extension;
	}
}
