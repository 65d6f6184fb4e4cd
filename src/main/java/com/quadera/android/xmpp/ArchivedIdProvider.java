/*
 * Reads an archived element into an ArchivedExtension that carries an archive id. Smack calls
 * parse, which hands off to parseArchivedId. That method walks parser events from the current
 * position and returns on the archived end tag. If the document ends first, the id gathered so
 * far, possibly empty, is still returned.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.IntrospectionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ArchivedIdProvider extends IntrospectionProvider.PacketExtensionIntrospectionProvider {

	protected ArchivedIdProvider() {
		// Passes ArchivedExtension to the introspection base as the element type this provider
		// produces.
		super(ArchivedExtension.class);
	}

	private static ArchivedExtension parseArchivedId(XmlPullParser parser)
			throws XmlPullParserException, IOException, SmackException {

		String elementName = "";
		// Stays empty unless a by attribute matches; getAttributeValue yields null when the id
		// attribute is absent.
		String id = "";

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				if ("archived".equals(elementName)) {
					String by = parser.getAttributeValue("", "by");
					// only an archive id assigned for the own account is taken
					if (SettingsPrefs.getFullJid().equals(by)) {
                        id = parser.getAttributeValue("", "id");
					} else {
                        // Resetting here means a later archived tag for another JID discards an id
                        // kept from an earlier one.
                        id = "";
					}
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				elementName = parser.getName();
				if ("archived".equals(elementName)) {
					return new ArchivedExtension(id);
				}
				break;
			}
			}
		}
		// Reached only when END_DOCUMENT comes before a closing archived tag.
		return new ArchivedExtension(id);
	}

    @Override
    public final ExtensionElement parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        return parseArchivedId(parser);
    }
}
