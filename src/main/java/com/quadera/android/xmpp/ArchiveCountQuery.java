/*
 * Builds an IQ query in the urn:xmpp:mam:tmp namespace that asks about archived messages,
 * optionally from a starting message id. The same object also carries the count and last values
 * that QueryArchiveIQProvider reads from the reply.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class ArchiveCountQuery extends IQ {
    String count;
    private String fromId;
    String last;

    public ArchiveCountQuery() {
        super("query", "urn:xmpp:mam:tmp");
        this.fromId = "0";
        this.last = "";
        this.count = "0";
    }

    public ArchiveCountQuery(long fromId) {
        super("query", "urn:xmpp:mam:tmp");
        this.fromId = "0";
        this.last = "";
        this.count = "0";
        // The defaults are set first and then fromId is overwritten, so for example new
        // ArchiveCountQuery(42) sends from_id="42".
        this.fromId = String.valueOf(fromId);
    }

    public final Long getCount() {
        // Parses the stored count string, so the default "0" gives 0. A non-numeric count throws
        // NumberFormatException.
        return Long.valueOf(Long.parseLong(this.count));
    }

    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iQChildElementXmlStringBuilder) {
        if (!TextUtils.isEmpty(this.fromId)) {
            iQChildElementXmlStringBuilder.attribute("from_id", this.fromId);
        }
        iQChildElementXmlStringBuilder.rightAngleBracket();
        // The with element holds the user's full JID, read from settings each time the IQ is
        // serialized.
        iQChildElementXmlStringBuilder.element("with", SettingsPrefs.getFullJid());
        return iQChildElementXmlStringBuilder;
    }
}
