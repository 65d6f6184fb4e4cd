package com.quadera.android.xmpp;

import com.quadera.android.base.BackgroundTask;
import com.quadera.android.model.Contact;

import java.io.IOException;
import java.io.InvalidObjectException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public final class XMPPServiceClosure2 extends BackgroundTask {
    final XMPPService service;
    final Contact contact;
    final boolean publish;
    final boolean force;
    final BackgroundTask.ResultCallback resultCallback;

    public XMPPServiceClosure2(XMPPService service, BackgroundTask.ResultCallback resultCallback, Contact contact, boolean publish,
                         BackgroundTask.ResultCallback mResultCallback) {
        super(resultCallback);
        this.service = service;
        this.contact = contact;
        this.publish = publish;
        this.force = true;
        this.resultCallback = mResultCallback;
    }

    @Override
    protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
        if (this.service.updateVCard(this.contact, this.publish, this.force)) {
            this.resultCallback.onSuccess("");
        } else {
            this.resultCallback.onError(new Exception("Error setting avatar"));
        }
        return null;
    }
}
