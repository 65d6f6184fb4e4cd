/*
 * Parses a points history query. Each period element becomes a PointsHistoryPeriod filled from the
 * text of start, points and max_points, and avg_points text sets the average. Parsing keeps its
 * state in instance fields: the current period, the period list and the average. The resulting
 * PointsHistoryIQ is posted to the app event bus and then returned.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.model.PointsHistoryPeriod;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PointsHistoryIQProvider extends IQProvider {

	private PointsHistoryPeriod period;
	private ArrayList<PointsHistoryPeriod> periods;
	private String avgPoints = "0";


	private PointsHistoryIQ parseHistory(XmlPullParser parser) throws XmlPullParserException, IOException,
			SmackException {
		// A new list is made on each call, so earlier results are not appended to.
		periods = new ArrayList<>();
		period = new PointsHistoryPeriod();
		String tString = "";
		int eventType = parser.getEventType();
		parsing:
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// The current tag name decides which field the next TEXT event fills.
					tString = parser.getName();
					if ("period".equals(tString)) {
						period = new PointsHistoryPeriod();
					}
					break;

				case XmlPullParser.TEXT:
					String payload = parser.getText();
					if ("start".equals(tString)) {
						period.setStart("" + payload);
					} else if ("points".equals(tString)) {
						period.setPoints("" + payload);
					} else if ("max_points".equals(tString)) {
						period.setMax_points("" + payload);
					} else if ("avg_points".equals(tString)) {
						avgPoints = payload;
					}
					break;

				case XmlPullParser.END_TAG:
					// Clearing the tag name stops whitespace between elements from overwriting a
					// field; e.g. the newline after </points> arrives with tString "" and is
					// ignored.
					tString = "";
					if ("query".equals(parser.getName())) {
						break parsing;
					}
					if ("period".equals(parser.getName())) {
						// A period is added only on its closing tag, after all its child texts are
						// set.
						periods.add(period);
					}
					break;
			}
			eventType = parser.next();
		}

		PointsHistoryIQ pointsHistoryIQ = new PointsHistoryIQ(periods, avgPoints);
		// Subscribers receive the IQ before parse returns it to Smack.
		App.getEventBus().post(pointsHistoryIQ);
		return pointsHistoryIQ;
	}


	@Override
	public final Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseHistory(parser);
	}

}
