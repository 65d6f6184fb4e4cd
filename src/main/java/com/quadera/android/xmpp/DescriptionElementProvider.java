/*
 * Parses the "x" description element into a DescriptionElement. It reads the dn, rdn and tdn
 * attributes from the opening x tag and returns when the matching x end tag is reached.
 */
package com.quadera.android.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DescriptionElementProvider extends ExtensionElementProvider {


	@Override
	public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		String displayName = "";
		String reverseDisplayName = "";
		String thirdDisplayName = "";
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("x".equals(parser.getName())) {
						// XmlPullParser returns null for an absent attribute, so these can become
						// null; DescriptionElement.toXML then leaves them out.
						displayName = parser.getAttributeValue("", "dn");
						reverseDisplayName = parser.getAttributeValue("", "rdn");
						thirdDisplayName = parser.getAttributeValue("", "tdn");
					}
					break;
				case XmlPullParser.TEXT:
					parser.getText();
					break;
				// An end tag other than x falls through to parser.next() and scanning continues.
				case XmlPullParser.END_TAG:
					if ("x".equals(parser.getName())) {
						return new DescriptionElement(displayName, reverseDisplayName, thirdDisplayName);
					}
			}
			eventType = parser.next();
		}

		// Reached only if the document ends before a closing x tag.
		return new DescriptionElement(displayName, reverseDisplayName, thirdDisplayName);
	}


}
