/*
 * Consumes a register reply up to its query end tag and returns a bare UnregisterIQ, so no content
 * from the reply is kept. Text is read and dropped, and the same kind of packet is returned if the
 * document ends first.
 */
package com.quadera.android.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UnregisterIQProvider extends IQProvider {

    @Override
    public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
            IOException, SmackException {

        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.TEXT: {
                    parser.getText();
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if ("query".equals(parser.getName())) {
                        // The byte argument selects the constructor that sets neither a type nor a
                        // recipient.
                        return new UnregisterIQ((byte) 0x0);
                    }
                    break;
                }
            }
        }
        return new UnregisterIQ((byte) 0x0);
    }

}
