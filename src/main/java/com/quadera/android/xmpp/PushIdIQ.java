/*
 * Sends the device's push registration id to the server as a set IQ with id and os child elements.
 * After a successful send it stores the id, so a later call with the same id sends nothing.
 */
package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

public final class PushIdIQ extends IQ {
    private String pushId;

    private PushIdIQ(String pushId) {
        super("query", "quadera:pushid");
        this.pushId = pushId;
    }

    // Sends the push registration id only when it differs from the stored one
    public static synchronized void sendPushId(XMPPConnection connection, String pushId) throws SmackException.NotConnectedException, SmackException.NotLoggedInException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        // If nothing is stored yet, the stored value defaults to "-1", which makes the first real
        // id count as a change.
        if (SettingsPrefs.getStringPref("gcm_push_id", "-1").equals(pushId)) {
            return;
        }
        PushIdIQ pushIdIQ = new PushIdIQ(pushId);
        pushIdIQ.setType(IQ.Type.set);
        pushIdIQ.setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
        // Waits up to 15000 ms for the result. An error reply or a timeout throws, which skips the
        // store below, so the next call retries the send.
        connection.createPacketCollectorAndSend(pushIdIQ).nextResultOrThrow(15000L);
        // Because the method is synchronized, a second concurrent call with the same id waits here
        // and then returns early at the check above.
        SettingsPrefs.putStringPref("gcm_push_id", pushId);
        if (App.isDebugMode()) {
            Logger.info("GCM", "GCM registration ID sent & saved");
        }
    }

    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iQChildElementXmlStringBuilder) {
        iQChildElementXmlStringBuilder.rightAngleBracket();
        iQChildElementXmlStringBuilder.element("id", this.pushId);
        // The os element is always the fixed string "android".
        iQChildElementXmlStringBuilder.element("os", "android");
        return iQChildElementXmlStringBuilder;
    }
}
