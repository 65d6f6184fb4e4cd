/*
 * Typing-status IQ in the quadera:chat:status:x:1 namespace. Its child is an enable element, a
 * disable element, or, when neither flag is set, an action element with the type ("typing" or
 * "chat") and the sender JID. The no-argument and two-argument constructors make outgoing set IQs
 * from the local full JID. The string constructor is what TypingStatusIQProvider uses to carry a
 * received type.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ carrying the typing status of a chat
 */
public final class TypingStatusIQ extends IQ {

    /**
     * Initialised from SettingsPrefs before any constructor body runs, so it always holds the
     * local full JID.
     */
    private String senderJid = SettingsPrefs.getFullJid();
    public enum TypingStatusType {
        typing, chat
    }
    TypingStatusType type = TypingStatusType.typing;
    private boolean enable;
    private boolean disable;

    /**
     * Constructor required by smack for subclassing IQ instance
     */
    public TypingStatusIQ() {
        super("query", "quadera:chat:status:x:1");
        setType(Type.set);
        setFrom(senderJid);
    }

    /**
     * Only the exact string "typing" maps to typing, and anything else becomes chat. A null typeS
     * throws NullPointerException. No IQ type, sender or recipient is set here.
     */
    public TypingStatusIQ(String typeS) {
        super("query", "quadera:chat:status:x:1");
        if (typeS.equals("typing"))
        {
            type = TypingStatusType.typing;
        }
        else
            type = TypingStatusType.chat;
    }
    public TypingStatusIQ(String senderJid, TypingStatusType type) {
        super("query", "quadera:chat:status:x:1");
        this.type = type;
        setType(Type.set);
        // The field (own JID) becomes the sender, while the parameter of the same name becomes the
        // recipient.
        setFrom(this.senderJid);
        setTo(senderJid);
    }

    /*
     * @see IQ#getIQChildElementBuilder(IQChildElementXmlStringBuilder)
     */
    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag before any child is written.
        xml.rightAngleBracket();
        if (this.enable) {
            xml.halfOpenElement("enable");
            xml.closeEmptyElement();
        }
        else if (this.disable) {
            xml.halfOpenElement("disable");
            xml.closeEmptyElement();
        }
        else {
            xml.halfOpenElement("action");
            xml.attribute("type", type == TypingStatusType.typing ? "typing" : "chat");
            xml.attribute("senderJid", senderJid);
            xml.closeEmptyElement();
        }
        return xml;

    }
}
