/*
 * Parses a static-values reply by matching the text of each known child element to a StaticValues
 * setter, keyed by the last opened tag name. Unknown elements are ignored, and every value except
 * ad_layout is stored as raw text. At the closing query tag it saves the values through App, posts
 * them as a sticky event, and returns them wrapped in a StaticValuesIQ.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StaticValuesIQProvider extends IQProvider {
    private static StaticValuesIQ parseStaticValues(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, SmackException {
        StaticValues staticValues = new StaticValues();
        int eventType = xmlPullParser.getEventType();
        // Cleared at each end tag, so text between elements is not credited to the element before
        // it.
        String name = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    break;
                case XmlPullParser.TEXT:
                    String text = xmlPullParser.getText();
                    if ("about_quadera".equals(name)) {
                        staticValues.setUrlAboutQuadera(text);
                    } else if ("past_winners".equals(name)) {
                        staticValues.setUrlPastWinners(text);
                    } else if ("first_tier_prizes_name".equals(name)) {
                        staticValues.setFirstTier(text);
                    } else if ("second_tier_prizes_name".equals(name)) {
                        staticValues.setSecondTier(text);
                    } else if ("third_tier_prizes_name".equals(name)) {
                        staticValues.setThirdTier(text);
                    } else if ("growing_the_network".equals(name)) {
                        staticValues.setGrowingNetwork(text);
                    } else if ("using_quadera".equals(name)) {
                        staticValues.setUsingQuadera(text);
                    } else if ("staying_connected".equals(name)) {
                        staticValues.setStayingConnected(text);
                    } else if ("roll_over_tickets".equals(name)) {
                        staticValues.setRollOverTickets(text);
                    } else if ("amazon_website_url".equals(name)) {
                        staticValues.setAmazonUrl(text);
                    } else if ("sort_code_watermark".equals(name)) {
                        staticValues.setSortCodeWatermark(text);
                    } else if ("account_number_watermark".equals(name)) {
                        staticValues.setAccountNumberWatermark(text);
                    } else if ("payments_text".equals(name)) {
                        staticValues.setPaymentsText(text);
                    } else if ("friends_joined_multiplier".equals(name)) {
                        staticValues.setFriendsJoinMultiplier(text);
                    } else if ("friends_won_multiplier".equals(name)) {
                        staticValues.setFriendsWonMultiplier(text);
                    } else if ("days_in_usage_multiplier".equals(name)) {
                        staticValues.setDaysInUsageMultiplier(text);
                    } else if ("seconds_per_point".equals(name)) {
                        staticValues.setSecondsPerPoint(text);
                    } else if ("app_installed_multiplier".equals(name)) {
                        staticValues.setAppInstalledMultiplayer(text);
                    } else if ("ad_layout".equals(name)) {
                        try {
                            staticValues.setAdLayout(Integer.parseInt(text));
                        } catch (NumberFormatException e) {
                            // Any non-numeric ad_layout falls back to 1, for example "2" gives 2
                            // while "abc" or "" gives 1.
                            staticValues.setAdLayout(1);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = "";
                    break;
            }
            // Stops at the closing query tag, leaving the parser on it.
            if (eventType == XmlPullParser.END_TAG && "query".equals(xmlPullParser.getName())) {
                break;
            }
            eventType = xmlPullParser.next();
        }
        Logger.info("StaticValuesIQProvider", "IQ received");
        // The values are saved and posted after every parse, even one with no known elements, in
        // which case they hold whatever new StaticValues starts with.
        App.saveStaticValues(staticValues);
        App.getEventBus().postSticky(staticValues);
        // Built with the wrapping constructor, so no recipient or type is set on the returned IQ.
        return new StaticValuesIQ(staticValues);
    }

    @Override
    public final Element parse(XmlPullParser xmlPullParser, int i) throws XmlPullParserException, IOException, SmackException {
        return parseStaticValues(xmlPullParser);
    }
}
