/*
 * Blocks or unblocks one JID on the service's default privacy list, then pushes the whole updated
 * list to the server through the privacy list manager. A new deny item is placed after every
 * existing deny item. If the JID already has an entry, that entry is reused instead of adding a
 * duplicate. Without an open socket it throws NotConnectedException.
 */
package com.quadera.android.xmpp;

import com.quadera.android.base.BackgroundTask;

import java.io.IOException;
import java.io.InvalidObjectException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jxmpp.stringprep.XmppStringprepException;

final class BlockContactTask extends BackgroundTask {
	final XMPPService service;
	final String jid;
	final boolean block;

	BlockContactTask(XMPPService service, BackgroundTask.ResultCallback resultCallback, String jid, boolean block) {
		super(resultCallback);
		this.service = service;
		this.jid = jid;
		this.block = block;
	}

	@Override
	protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
			XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException,
			SmackException, IOException, XMPPException {

		if (!XMPPService.connection.isSocketClosed()) {
			// The order starts at 1 and ends one past the highest deny item's order. For example,
			// deny items at 1 and 4 give 5, and no deny items give 1.
			long order = 1L;
			for (PrivacyItem item : this.service.defaultPrivacyList.getItems()) {
				if (!item.isAllow()) {
					order = Math.max(order, item.getOrder() + 1);
				}
			}
			final PrivacyItem newItem = new PrivacyItem(PrivacyItem.Type.jid, this.jid, false, order);
			if (this.block) {
				for (PrivacyItem item : this.service.defaultPrivacyList.getItems()) {
					// An existing entry for the JID gets message filtering turned on and the list
					// is sent again. This path returns null, not "blocked".
					if (this.jid.equals(item.getValue())) {
						item.setFilterMessage(true);
						this.service.privacyListManager.updatePrivacyList(this.service.defaultPrivacyList.getName(),
								this.service.defaultPrivacyList.getItems());
						return null;
					}
				}

				this.service.defaultPrivacyList.getItems().add(newItem);
				this.service.privacyListManager.updatePrivacyList(this.service.defaultPrivacyList.getName(),
						this.service.defaultPrivacyList.getItems());
				return "blocked";
			}

			// Unblocking removes only the first entry that matches the JID, and the break leaves
			// the loop right after that removal. "unblocked" is returned even when no entry
			// matched.
			for (PrivacyItem item : this.service.defaultPrivacyList.getItems()) {
				if (this.jid.equals(item.getValue())) {
					this.service.defaultPrivacyList.getItems().remove(item);
					this.service.privacyListManager.updatePrivacyList(this.service.defaultPrivacyList.getName(),
							this.service.defaultPrivacyList.getItems());
					break;
				}
			}
			return "unblocked";
		}

		throw new SmackException.NotConnectedException();
	}
}
