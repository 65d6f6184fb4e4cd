/*
 * Parses the app key IQ payload by reading the text of the appkey element and its expire
 * attribute. It walks the parser from its current event until the closing query tag or the end of
 * the document. The key is then stored in preferences under "app_key" and returned wrapped in an
 * AppKeyIq.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IQProvider implementation used for the app key.
 * */
public final class AppKeyIQProvider extends IQProvider {

    /**
     * These are instance fields and parse never resets them, so if a later payload on the same
     * provider lacks an appkey element, the key from an earlier call is stored and returned again.
     */
    private String appKey = null;
    private String expire = null;

    /*
     * @see IQProvider#parse(XmlPullParser, int)
     */
    @Override
    public final Element parse(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String tagName = "";
        int eventType = parser.getEventType();

        // The numeric event codes are the XmlPullParser constants: 1 is END_DOCUMENT, 0 is
        // START_DOCUMENT, 2 is START_TAG, 3 is END_TAG and 4 is TEXT.
        while (eventType != 1) {
            if (eventType != 0) {
                if (eventType == 2) {
                    tagName = parser.getName();
                    if ("appkey".equals(tagName)) {
                        this.expire = parser.getAttributeValue("", "expire");
                    }
                } else
                if (eventType == 3) {
                    if ("query".equals(parser.getName()))
                        break;
                    // Clearing the name after each end tag stops whitespace between elements from
                    // being taken as appkey text.
                    tagName = "";
                } else
                if (eventType == 4) {
                    String text = parser.getText();
                    if ("appkey".equals(tagName)) {
                        this.appKey = text;
                    }
                }
            }
            eventType = parser.next();
        }

        Logger.debug("AppKeyIQProvider", "key received, expire=" + this.expire);
        // If no appkey text was seen, appKey is still null (or the earlier value), and that is
        // what gets written to preferences.
        SettingsPrefs.putStringPref("app_key", appKey);
        AppKeyIq appKeyIq = new AppKeyIq(appKey);

        return appKeyIq;
    }
}
