/*
 * Builds a Smack IQ query in the quadera:appkey namespace whose child element is always empty. The
 * no-argument constructor makes it a get request addressed to the configured XMPP domain.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.SettingsPrefs;

import org.jivesoftware.smack.packet.IQ;

public final class AppKeyIq extends IQ
{
  String appKey;
  
  public AppKeyIq(String appKey)
  {
    super("query", "quadera:appkey");
    this.appKey = appKey;
  }
  
  public AppKeyIq()
  {
    super("query", "quadera:appkey");
    setType(IQ.Type.get);
    // The recipient comes from the xmpp_domain setting, with xmpp.example passed as the default.
    setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
  }
  
  @Override
  protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder)
  {
    // The child renders as a self-closing query element with no content.
    builder.setEmptyElement();
    return builder;
  }
}
