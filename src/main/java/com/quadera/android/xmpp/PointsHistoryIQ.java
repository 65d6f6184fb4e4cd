/*
 * Deprecated IQ in the "quadera:points:history" namespace. Sent as a request, it writes only a
 * limit element; built by PointsHistoryIQProvider, it holds the parsed periods and the average as
 * text.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.PointsHistoryPeriod;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

@Deprecated
public final class PointsHistoryIQ extends IQ {

	@Deprecated
	protected PointsHistoryIQ(ArrayList<PointsHistoryPeriod> history, String avg) {
		super("query", "quadera:points:history");
		this.history = history;
		averagePoints = avg;
	}

	/**
	 * Returns 0 when averagePoints is null or not an integer.
	 */
	public final int getAveragePoints() {
		Integer avg = 0;
		try {
			avg = Integer.parseInt(averagePoints);
		} catch (Exception e) {
		}
		return avg;
	}

	/**
	 * Always serialized as <limit>6</limit>; nothing here changes it.
	 */
	private int limit = 6;
	public ArrayList<PointsHistoryPeriod> history = new ArrayList<PointsHistoryPeriod>();
	private String averagePoints = "0";

	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		xml.element("limit", String.valueOf(limit));
		return xml;
	}

}
