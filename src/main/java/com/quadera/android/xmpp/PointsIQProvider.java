/*
 * Parses a points query response into a Points model. Category elements such as friends_joined or
 * registered supply value and points attributes. Text-only elements supply max_points, points,
 * carried_over, timeleft and last_confirmed_time. After the closing query tag, the result may
 * trigger a prize draw status request. It is then saved through App.savePoints, posted to the
 * event bus, logged and wrapped in a PointsIQ.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.model.Points;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PointsIQProvider extends IQProvider {


	/**
	 * Static and stateless: every value lives in locals, so calls do not share data.
	 */
	private static PointsIQ parsePoints(XmlPullParser parser) throws XmlPullParserException, IOException,
			SmackException {
		Points points = new Points();
		String tagName = "";
		int eventType = parser.getEventType();
		parsing:
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// The tag name is remembered so that the TEXT events that follow are routed to
					// the right field.
					tagName = parser.getName();
					// Each category tag has the same shape; an empty or absent attribute leaves
					// that Points field unset.
					if ("friends_joined".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							// Integer.parseInt throws NumberFormatException on non-numeric text,
							// and that exception leaves parse uncaught for every field except
							// last_confirmed_time.
							points.setFriends_joined_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setFriends_joined_points(Integer.parseInt(points_value));
						}
					}
					if ("friends_won".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setFriends_won_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setFriends_won_points(Integer.parseInt(points_value));
						}
					}
					if ("days_used".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setDays_used_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setDays_used_points(Integer.parseInt(points_value));
						}
					}
					if ("chatting_time".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setChatting_time_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setChatting_time_points(Integer.parseInt(points_value));
						}
					}
					if ("installed".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setInstalled_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setInstalled_points(Integer.parseInt(points_value));
						}
					}
					if ("social_media_facebook".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setSm_fb_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setSm_fb_points(Integer.parseInt(points_value));
						}
					}
					if ("social_media_twitter".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setSm_tw_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setSm_tw_points(Integer.parseInt(points_value));
						}
					}
					if ("social_media_google".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setSm_google_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setSm_google_points(Integer.parseInt(points_value));
						}
					}
					if ("registered".equals(tagName)) {
						String value = parser.getAttributeValue("", "value");
						if (!TextUtils.isEmpty(value)) {
							points.setRegistered_value(Integer.parseInt(value));
						}
						String points_value = parser.getAttributeValue("", "points");
						if (!TextUtils.isEmpty(points_value)) {
							points.setRegistered_points(Integer.parseInt(points_value));
						}
					}
					break;
				case XmlPullParser.TEXT:
					String payload = parser.getText();
					// These fields come from element text, not attributes; the "points" text
					// element is separate from the points attributes on the category tags.
					if ("max_points".equals(tagName)) {
						if (!TextUtils.isEmpty(payload)) {
							points.setMaxPoints(Integer.parseInt(payload));
						}

					} else if ("points".equals(tagName)) {
						if (!TextUtils.isEmpty(payload)) {
							points.setPoints(Integer.parseInt(payload));

						}
					} else if ("carried_over".equals(tagName)) {
						if (!TextUtils.isEmpty(payload)) {
							points.setCarried_over(Integer.parseInt(payload));
						}
					} else if ("timeleft".equals(tagName)) {
						if (!TextUtils.isEmpty(payload)) {
							points.setTime_left(Integer.parseInt(payload));
						}
					} else if ("last_confirmed_time".equals(tagName)) {
						if (!TextUtils.isEmpty(payload)) {
							// A malformed timestamp is ignored and leaves the field as it was.
							try {
								points.setLastConfirmedTime(Long.parseLong(payload));
							} catch (NumberFormatException e) {
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Without this reset, whitespace text after a closing tag would still match
					// the previous name and reach parseInt, which rejects it because isEmpty does
					// not treat whitespace as empty.
					tagName = "";
					if ("query".equals(parser.getName())) {
						// Leaving here without next() keeps the parser on the query end tag.
						break parsing;
					}
			}
			eventType = parser.next();
		}

		// A confirmation newer than the stored one triggers a prize draw status request
		if (points.getLastConfirmedTime() > SettingsPrefs.getLongPref("prize_draw_last_confirm_time")) {
			// E.g. stored 1000 and received 1200 triggers the request; an equal or older time does
			// not.
			XMPPService.requestPrizeDrawStatus();
		}

		// Points are saved and posted on every successful parse, whether or not a prize draw
		// request was made.
		App.savePoints(points);
		App.getEventBus().post(points);
		Logger.log("PointsIQProvider", "received points=" + points.getPoints() + ", carried_over=" + points
				.getCarried_over());
		return new PointsIQ(points);
	}

	@Override
	public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		return parsePoints(parser);
	}


}
