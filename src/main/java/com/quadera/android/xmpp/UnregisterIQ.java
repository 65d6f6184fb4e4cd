/*
 * Builds a set query in the jabber:iq:register namespace with a remove child and sends it to the
 * configured domain. The byte constructor sets only the element and namespace, and
 * UnregisterIQProvider uses it for parsed replies.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class UnregisterIQ extends IQ {

    public UnregisterIQ() {
        super("query", "jabber:iq:register");
        setType(Type.set);
        setTo(SettingsPrefs.getStringPref("xmpp_domain", "quadera.org"));
    }

    public UnregisterIQ(byte unused) {
        super("query", "jabber:iq:register");
    }

    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.element("remove", "");
        return xml;
    }
}
