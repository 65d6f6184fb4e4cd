/*
 * Parses an x element into a RoomExtension. The x start tag supplies the room name, and each item
 * start tag adds its jid with its affiliation, plus its displayName when that is non-empty.
 * Parsing returns at the x end tag or the end of the document. The parsed values pass through
 * static fields shared by every call.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RoomExtensionProvider extends ExtensionElementProvider {

	/**
	 * Static scratch values for the current item, which keep the last parsed item between calls.
	 */
	private static String affiliation = "";
	private static String jid = "";
	private static String displayName = "";

	private static String roomName = "";

	public static RoomExtension parseRoomExtension(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		HashMap<String, String> affiliations = new HashMap<String, String>();
		HashMap<String, String> displayNames = new HashMap<String, String>();
		String elementName = "";

		int eventType = parser.getEventType();

		affiliations.clear();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				if ("x".equals(elementName)) {
					roomName = parser.getAttributeValue("", "roomname");
				} else if ("item".equals(elementName)) {
					affiliation = parser.getAttributeValue("", "affiliation");
					jid = parser.getAttributeValue("", "jid");
					displayName = parser.getAttributeValue("", "displayName");
					// A repeated jid overwrites the earlier affiliation; an item without a jid is
					// stored under a null key, which HashMap accepts.
					affiliations.put(jid, affiliation);
					if (!TextUtils.isEmpty(displayName)) {
						displayNames.put(jid, displayName);
					}
				}
				break;
			}
			case XmlPullParser.TEXT: {
				parser.getText();
				break;
			}
			case XmlPullParser.END_TAG: {
				elementName = parser.getName();
				if ("x".equals(elementName)) {
					return new RoomExtension(roomName, affiliations,
							displayNames);
				}
				break;
			}
			}
			// The next event is read at the end of each pass, so the event the parser starts on is
			// handled before the parser moves.
			eventType = parser.next();
		}
		return new RoomExtension(roomName, affiliations, displayNames);
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseRoomExtension(parser);
	}
}
