/*
 * Reads the reply to an archive query by taking the text of its count and last elements and
 * stopping at the closing query tag. It returns the values in an ArchiveCountQuery.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class QueryArchiveIQProvider extends IQProvider {
    private String count = "";
    private String last = "";

    @Override
    public final Element parse(XmlPullParser xmlPullParser, int i) throws XmlPullParserException, IOException, SmackException {
        // Reset at every parse, so values from an earlier reply handled by this provider instance
        // never carry over when an element is missing.
        this.count = "0";
        this.last = "";
        int eventType = xmlPullParser.getEventType();
        String name = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    break;
                case XmlPullParser.TEXT:
                    String text = xmlPullParser.getText();
                    // name is the last opened tag, so only text directly inside count or last is
                    // taken.
                    if ("count".equals(name)) {
                        this.count = text;
                    } else if ("last".equals(name)) {
                        this.last = text;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = "";
                    break;
                default:
                    break;
            }
            if (eventType == XmlPullParser.END_TAG && "query".equals(xmlPullParser.getName())) {
                break;
            }
            eventType = xmlPullParser.next();
        }
        // The count also becomes the from_id, so for example "12" gives from_id "12" and count
        // "12". A missing count stays "0", and a non-numeric count throws NumberFormatException.
        ArchiveCountQuery archiveCountQuery = new ArchiveCountQuery(Long.parseLong(this.count));
        archiveCountQuery.last = this.last;
        archiveCountQuery.count = this.count;
        Logger.info("QueryArchiveIQProvider", "Received  " + this.count + " archived messages");
        return archiveCountQuery;
    }
}
