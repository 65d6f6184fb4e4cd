/*
 * Parses a Facebook sync reply: a status element updates stored settings and app state at once,
 * while id and token text fill the returned FacebookSyncIQ. For a status element, its synced
 * attribute becomes the stored last sync date. A removed value of true, in any letter case, logs
 * out of Facebook. A FacebookSyncStatusEvent is then posted. Parsing stops at the query end tag or
 * at the end of the document.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.holder.FacebookSyncStatusEvent;
import com.quadera.android.util.FacebookUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FacebookSyncIQProvider extends IQProvider {

	private static FacebookSyncIQ parseFacebookSync(XmlPullParser parser)
			throws XmlPullParserException, IOException, SmackException {

		FacebookSyncIQ facebookSyncIQ = new FacebookSyncIQ();
		String elementName = "";
		String text;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				if ("status".equals(elementName)) {
					String synced = parser.getAttributeValue("", "synced");
					String removed = parser.getAttributeValue("", "removed");
					if (!TextUtils.isEmpty(synced)) {
						facebookSyncIQ.lastSynced = synced;
						SettingsPrefs.putStringPref("last_facebook_sync_date",
								synced);
					} else {
						// Storing null replaces any earlier sync date when the reply has none.
						SettingsPrefs.putStringPref("last_facebook_sync_date",
								null);
					}
					if (removed != null && removed.equalsIgnoreCase("true")) {
						FacebookUtils.logout();
					}
			        // Posted for each status element after the preference write, so subscribers
			        // read the updated date.
			        App.getEventBus().post(new FacebookSyncStatusEvent());
				}
				break;
			}
			case XmlPullParser.TEXT: {
				text = parser.getText();
				if ("id".equals(elementName)) {
					facebookSyncIQ.fbId = text;
				}
				if ("token".equals(elementName)) {
					facebookSyncIQ.token = text;
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				// Cleared so that text between tags is not taken as an id or token.
				elementName = "";
				if ("query".equals(parser.getName())) {
					Logger.log("FbIQProvider", "IQ received");
					return facebookSyncIQ;
				}
				break;
			}
			}
		}
		Logger.log("FbIQProvider", "IQ received");
		return facebookSyncIQ;
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseFacebookSync(parser);
	}

}
