/*
 * Parses a received typing-status IQ by taking the type and senderJid attributes from the action
 * element, stopping at the closing query tag. It builds a TypingStatusIQ with the string
 * constructor. When a sender JID is present, it records the sender's last typing time in ChatUtils
 * and posts a TypingStatusEvent.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.holder.TypingStatusEvent;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IQProvider implementation used for typing status.
 * */
public final class TypingStatusIQProvider extends IQProvider {

    private static TypingStatusIQ parseTypingStatus(XmlPullParser parser) throws XmlPullParserException, IOException,
            SmackException {
        String tagName = "";
        int eventType = parser.getEventType();
        String senderJid = null;
        // With no action element the type stays "" and maps to chat. An action element without a
        // type attribute yields null, which makes the TypingStatusIQ constructor throw.
        String type = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("action".equals(tagName)) {
                    type = parser.getAttributeValue("", "type");
                    senderJid = parser.getAttributeValue("", "senderJid");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = parser.getName();
                if ("query".equals(tagName)) {
                    break;
                }
            }

            eventType = parser.next();
        }

        Logger.debug("TypingStatusIQProvider", "IQ received");

        TypingStatusIQ typingStatusIQ = new TypingStatusIQ(type);
        // Without a sender JID nothing is recorded or posted, but the IQ is still returned.
        if (!TextUtils.isEmpty(senderJid)) {
            boolean isTyping = typingStatusIQ.type.equals(TypingStatusIQ.TypingStatusType.typing);
            // For example, type "typing" stores the current millis for the sender, while "chat"
            // stores null and the event reports false.
            ChatUtils.setLastTypingTime(senderJid, isTyping ? Long.valueOf(System.currentTimeMillis()) : null);
            App.getEventBus().post(new TypingStatusEvent(senderJid, isTyping));
        }
        return typingStatusIQ;
    }

    /*
     * @see IQProvider#parse(XmlPullParser, int)
     */
    @Override
    public final Element parse(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseTypingStatus(parser);
    }
}
