/*
 * Builds a FinishMediaIQ from the text of the fileid, url, ext, progress and msgid child elements
 * and logs it. The fileId, url and ext instance fields are shared by all calls on one provider
 * instance. They are reset at the start of each parse, so values from an earlier packet do not
 * carry over. The loop ends at the query end tag or the end of the document, and both paths build
 * the packet the same way.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FinishMediaIQProvider extends IQProvider {
    
    private String fileId = "";
    private String url = "";
    private String ext = "";

    @Override
    public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
            IOException, SmackException {
        this.fileId = "";
        this.url = "";
        this.ext = "";
        String elementName = "";
        String text = "";
        String msgId = "";
        // Stays -1 when no progress element arrives, and FinishMediaIQ then leaves progress out.
        int progress = -1;
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            switch(eventType) {
                case XmlPullParser.START_TAG: {
                    elementName = parser.getName();
                    break;
                }
                case XmlPullParser.TEXT: {
                    text = parser.getText();
                    if("fileid".equals(elementName)) {
                        fileId = text;
                    } else if("url".equals(elementName)) {
                        url = text;
                    } else if("ext".equals(elementName)) {
                        ext = text;
                    } else if("progress".equals(elementName)) {
                        // Integer.parseInt throws NumberFormatException on empty or non-numeric
                        // text such as 50%, and parsing ends with that exception.
                        progress = Integer.parseInt(text);
                    } else if("msgid".equals(elementName)) {
                        msgId = text;
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // Cleared so that whitespace after a closing tag is not assigned to the last
                    // field.
                    elementName = "";
                    if("query".equals(parser.getName())) {
                        FinishMediaIQ finishMediaIQ = new FinishMediaIQ(fileId, url, ext, msgId);
                        // Progress is not a constructor argument, so it is copied in afterwards.
                        finishMediaIQ.progress = progress;
                        Logger.log("FinishMediaIQProvider", "FinishMediaIQ: " + finishMediaIQ.toString());
                        if (finishMediaIQ.getType().equals(IQ.Type.set)) {
                            // nothing to handle here
                        }
                        return finishMediaIQ;
                    }
                    break;
                }
            }
        }
        FinishMediaIQ finishMediaIQ = new FinishMediaIQ(fileId, url, ext, msgId);
        finishMediaIQ.progress = progress;
        Logger.log("FinishMediaIQProvider", "FinishMediaIQ: " + finishMediaIQ.toString());
        if (finishMediaIQ.getType().equals(IQ.Type.set)) {
            // nothing to handle here
        }
        return finishMediaIQ;
    }

}
