/*
 * Parses a contacts reply for its rid attribute and hands that rid to threads blocked in
 * waitForRid, using a shared static lock. When parsing ends with a non-empty rid, the rid is
 * stored in the static field and one waiting thread is notified. The returned ContactsIQ carries
 * the stored static rid, which can come from an earlier reply.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ContactsIQProvider extends IQProvider {

    /**
     * Guards the static rid and is the monitor that the parser and waitForRid use for notify and
     * wait.
     */
    private static Object lock = new Object();
    private static String rid = "";

	private static ContactsIQ parseContacts(XmlPullParser parser)
			throws XmlPullParserException, IOException, SmackException {

		// Shadows the static field; it stays null or empty when no rid attribute arrives, and the
		// static value is then left unchanged.
		String rid = "";

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String elementName = parser.getName();
				if ("query".equals(elementName)) {
					rid = parser.getAttributeValue("", "rid");
				}
				break;
			}
			case XmlPullParser.TEXT: {
				parser.getText();
				break;
			}
			case XmlPullParser.END_TAG: {
				String elementName = parser.getName();
				if ("query".equals(elementName)) {
	                synchronized (lock)
	                {
	                    if (!TextUtils.isEmpty(rid))
	                    {
                            ContactsIQProvider.rid = rid;
                            Logger.log("ContactsIQProvider", "RID comes, notify all waiting");
                            // notify wakes a single thread waiting on the lock.
                            lock.notify();
	                    }
	                }
	                ContactsIQ contactsIQ = new ContactsIQ(ContactsIQProvider.rid);
	                Logger.log("ContactsIQProvider", "rid=" + ContactsIQProvider.rid);
					return contactsIQ;
				}
				break;
			}
			}
		}
        synchronized (lock)
        {
            if (!TextUtils.isEmpty(rid))
            {
                ContactsIQProvider.rid = rid;
                Logger.log("ContactsIQProvider", "RID comes, notify all waiting");
                lock.notify();
            }
        }
        ContactsIQ contactsIQ = new ContactsIQ(ContactsIQProvider.rid);
        Logger.log("ContactsIQProvider", "rid=" + ContactsIQProvider.rid);
		return contactsIQ;
	}

    /**
     * Returns at once when the wanted rid is already stored. Otherwise it clears the stored rid,
     * waits on the lock for up to 15000 ms and returns whatever the parser stored meanwhile, which
     * is empty on timeout. The result can be a different rid, so the caller must compare it.
     */
    public static String waitForRid(String wantedRid) throws InterruptedException
    {
        synchronized (lock)
        {
            if (TextUtils.isEmpty(rid) || !rid.equals(wantedRid))
            {
                // Clearing first keeps a rid stored before this call from being returned as the
                // awaited reply.
                rid = "";
                Logger.log("ContactsIQProvider", "waiting for rid=" + wantedRid);
                lock.wait(15000);
                Logger.log("ContactsIQProvider", "waiting finished rid=" + rid);
                return rid;
            }
            else
            {
                Logger.log("ContactsIQProvider", "not waiting for rid=" + wantedRid);
            }
            return rid;
        }
    }

	@Override
	public final Element parse( XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		return parseContacts(parser);
	}
}
