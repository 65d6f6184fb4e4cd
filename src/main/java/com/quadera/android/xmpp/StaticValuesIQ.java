/*
 * IQ in the static_values namespace. The no-argument constructor builds a get request to the
 * configured domain, while the other constructor only wraps values that StaticValuesIQProvider has
 * parsed.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.StaticValues;
import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class StaticValuesIQ extends IQ {
    private StaticValues staticValues;

    public StaticValuesIQ() {
        super("query", "quadera:static_values");
        setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
        setType(Type.get);
    }

    public StaticValuesIQ(StaticValues staticValues) {
        super("query", "quadera:static_values");
        this.staticValues = staticValues;
    }

    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iQChildElementXmlStringBuilder) {
        // Sends an empty query element; the stored static values are never serialized.
        iQChildElementXmlStringBuilder.setEmptyElement();
        return iQChildElementXmlStringBuilder;
    }
}
