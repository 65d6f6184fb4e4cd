/*
 * Reads a tiers configuration IQ into a new TiersConfig. Each recognised element's attributes go
 * to the matching setter: currency, the main, secondary, loyalty and winners tiers, the
 * advertisement level and the start value. Parsing stops at the closing query tag. The config is
 * saved through App.saveTiersConfig, posted sticky on the event bus, and returned inside a
 * TiersConfigIQ.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.model.TiersConfig;
import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IQProvider implementation used for Tiers_Config.
 * */
public final class TiersConfigIQProvider extends IQProvider {

	
	private static TiersConfigIQ parseTiersConfig(XmlPullParser parser) throws XmlPullParserException, IOException,
			SmackException {
		// The "" default survives only if reading the attribute throws. A missing sign attribute
		// makes getAttributeValue return null, and that null is passed to setCurrencySign.
		String sign = "";
		// A fresh TiersConfig is built on every parse, so fields whose elements are absent keep
		// the TiersConfig defaults and nothing carries over from an earlier IQ.
		TiersConfig tiersConfig = new TiersConfig();
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType != XmlPullParser.START_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if ("currency".equals(tagName)) {
						// The currency name is read from an attribute called "string", not from
						// element text.
						tiersConfig.setCurrency(parser.getAttributeValue("", "string"));
						try {
							sign = parser.getAttributeValue("", "sign");
						} catch (Exception e) {
							e.printStackTrace();
						}
						tiersConfig.setCurrencySign(sign);
					} else if ("main".equals(tagName)) {
						tiersConfig.setMainNumber(parser.getAttributeValue("", "number"));
						tiersConfig.setMainValue(parser.getAttributeValue("", "value"));
					} else if ("secondary".equals(tagName)) {
						tiersConfig.setSecNumber(parser.getAttributeValue("", "number"));
						tiersConfig.setSecValue(parser.getAttributeValue("", "value"));
					} else if ("loyalty".equals(tagName)) {
						tiersConfig.setLoyaltyNumber(parser.getAttributeValue("", "number"));
						tiersConfig.setLoyaltyValue(parser.getAttributeValue("", "value"));
					} else if ("winners".equals(tagName)) {
						tiersConfig.setWinnersNumber(parser.getAttributeValue("", "number"));
						tiersConfig.setWinnersValue(parser.getAttributeValue("", "value"));
					} else if ("advertisement_level".equals(tagName)) {
						tiersConfig.setAdvLevel(parser.getAttributeValue("", "value"));
					} else if ("quadera_start".equals(tagName)) {
						tiersConfig.setQuaderaStart(parser.getAttributeValue("", "value"));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						break;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text content is read and discarded, because every value here comes from
					// attributes.
					parser.getText();
				}
			}
		}

		Logger.debug("TiersConfigIQProvider", "IQ received");

		// The config is saved before it is posted, so it is already persisted when the event goes
		// out.
		App.saveTiersConfig(tiersConfig);
		App.getEventBus().postSticky(tiersConfig);

		return new TiersConfigIQ(tiersConfig);
	}

	/*
	 * @see IQProvider#parse(XmlPullParser, int)
	 */
	@Override
	public final Element parse(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
		return parseTiersConfig(parser);
	}
}
