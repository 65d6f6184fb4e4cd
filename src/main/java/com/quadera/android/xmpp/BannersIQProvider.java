/*
 * Turns a banners reply into a BannersIQ, sorting each banner into a list by the tag that encloses
 * it. Parsing runs until the query end tag or the end of the document. On both paths the result is
 * posted on the app event bus before it is returned, so subscribers always receive it.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.model.Banner;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BannersIQProvider extends IQProvider {

	private static BannersIQ parseBanners(XmlPullParser parser)
			throws XmlPullParserException, IOException, SmackException {

		String elementName = "";
        // Holds the name of the last non-banner start tag and starts empty, so a banner that comes
        // before any group tag matches no list and is dropped.
        String type = elementName;

		BannersIQ bannersIQ = new BannersIQ();
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				if ("banner".equals(elementName)) {
					String intervalBegin = parser.getAttributeValue("",
							"interval_begin");
					String intervalEnd = parser.getAttributeValue("",
							"interval_end");
					String message = parser.getAttributeValue("", "message");
					// Example: inside a time element, a banner with interval_begin, interval_end
					// and message goes into timeBanners; a group name other than the three checked
					// here drops the banner.
					if (type.equals("time")) {
						bannersIQ.timeBanners.add(new Banner(intervalBegin,
								intervalEnd, message));
					} else if (type.equals("max_percentage")) {
						bannersIQ.maxPercentageBanners.add(new Banner(
								intervalBegin, intervalEnd, message));
					} else if (type.equals("avarage_percentage")) {
						bannersIQ.averagePercentageBanners.add(new Banner(
								intervalBegin, intervalEnd, message));
					}
				} else {
					// the banner type is the name of the enclosing start tag
					type = elementName;
				}
				break;
			}
			case XmlPullParser.TEXT: {
				// Text content is read and discarded, because banners carry their data only in
				// attributes.
				parser.getText();
				break;
			}
			case XmlPullParser.END_TAG: {
				elementName = parser.getName();
				if ("query".equals(elementName)) {
					App.getEventBus().post(bannersIQ);
					return bannersIQ;
				}
				break;
			}
			}
		}

		App.getEventBus().post(bannersIQ);
		return bannersIQ;
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseBanners(parser);
	}

}
