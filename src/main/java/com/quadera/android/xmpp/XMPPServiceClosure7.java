package com.quadera.android.xmpp;

import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;

import java.io.IOException;
import java.io.InvalidObjectException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public final class XMPPServiceClosure7 extends BackgroundTask {
   final XMPPService service;
   final String jid;
   final boolean typing;

   public XMPPServiceClosure7(XMPPService service, String mJid, boolean typingStatus) {
      this.service = service;
      this.jid = mJid;
      this.typing = typingStatus;
   }

   @Override
   protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
      try {
         TypingStatusIQ iq = new TypingStatusIQ(this.jid, this.typing?TypingStatusIQ.TypingStatusType.typing:TypingStatusIQ.TypingStatusType.chat);
         if(XMPPService.isConnectedAndAuthenticated()) {
            XMPPService.connection.sendStanza(iq);
         }
      } catch (Exception e) {
         App.reportException(e);
      }

      return null;
   }
}
