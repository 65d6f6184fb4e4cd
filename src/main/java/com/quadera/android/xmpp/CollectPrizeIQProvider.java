/*
 * Parses a prize collect reply by collecting the text of its text and type child elements. It then
 * builds a CollectPrizeIQ, logs both values and posts the packet on the app event bus before
 * returning it. The same steps run whether the loop is stopped by the query end tag or by the end
 * of the document.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CollectPrizeIQProvider extends IQProvider {

	private static CollectPrizeIQ parseCollectPrize(XmlPullParser parser)
			throws XmlPullParserException, IOException, SmackException {

		// Names the element whose text is being read; it is cleared at each end tag, so text after
		// a closing tag, such as whitespace, is not stored in a field.
		String elementName = "";
		String text = "";
		String type = "";

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				break;
			}
			case XmlPullParser.TEXT: {
				// A later text event for the same element replaces the earlier value.
				String value = parser.getText();
				if ("text".equals(elementName)) {
                    text = value;
				}
				if ("type".equals(elementName)) {
                    type = value;
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				elementName = "";
				if ("query".equals(parser.getName())) {
					CollectPrizeIQ collectPrizeIQ = new CollectPrizeIQ(text,
							type);
					Logger.log("CollectPrizeIQProvider", "type=" + type + " text="
							+ text);
					App.getEventBus().post(collectPrizeIQ);
					return collectPrizeIQ;
				}
				break;
			}
			}
		}
		CollectPrizeIQ collectPrizeIQ = new CollectPrizeIQ(text, type);
		Logger.log("CollectPrizeIQProvider", "type=" + type + " text=" + text);
		App.getEventBus().post(collectPrizeIQ);
		return collectPrizeIQ;
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseCollectPrize(parser);
	}

}
