/*
 * Builds a set query in the multi-user chat owner namespace, addressed to the room JID, that
 * submits a jabber:x:data room configuration form. The form always holds FORM_TYPE. It adds
 * roomname when a name is given and photo when a bitmap is set. After the form, each contact is
 * listed as an item with member affiliation.
 */
package com.quadera.android.xmpp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.quadera.android.model.Contact;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public final class RoomConfigIQ extends IQ {

    private Bitmap photo = null;
    private String roomName;
    private String roomJid;
    /**
     * With null, no items are written, and an empty list writes none either.
     */
    ArrayList<Contact> contacts = null;

    protected RoomConfigIQ(String name, String roomJid,
            ArrayList<Contact> contacts) {
        super("query", "http://jabber.org/protocol/muc#owner");
        setType(Type.set);
        setTo(roomJid);
        roomName = name;
        this.roomJid = roomJid;
        this.photo = null;
        this.contacts = contacts;
    }

    @Override
    protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
    	
        xml.rightAngleBracket();
        xml.halfOpenElement("x");
        xml.attribute("xmlns", "jabber:x:data");
        xml.attribute("type", "submit");
        xml.rightAngleBracket();
        xml.halfOpenElement("field");
        xml.attribute("var", "FORM_TYPE");
        xml.rightAngleBracket();
        xml.openElement("value")
        	.append("http://jabber.org/protocol/muc#roomconfig")
        	.closeElement("value");
        xml.closeElement("field");

        // Example: a name A & B is written as A &amp; B. The & is replaced first so that the
        // entities added by the later replacements are not escaped again.
        if (!TextUtils.isEmpty(roomName)) {
        	xml.halfOpenElement("field");
        	xml.attribute("var", "roomname");
        	xml.rightAngleBracket();
        	xml.openElement("value");
            try {
                // UTF-8 is a charset every Java platform must support, so encoding and decoding
                // through it returns the same string, and the catch for the checked exception is
                // not reached.
                xml.append(new String(roomName.replaceAll("&", "&amp;").
                		replaceAll("'", "&apos;").
                		replaceAll("\"", "&quot;").
                		replaceAll("<", "&lt;").
                		replaceAll(">", "&gt;").getBytes("UTF-8"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            xml.closeElement("value");
        	xml.closeElement("field");
        }
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 50, then applies Base64 with the DEFAULT flags, which
            // wrap the value with line breaks.
            photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String encodedPhoto = Base64.encodeToString(
                    stream.toByteArray(), Base64.DEFAULT);
        	xml.halfOpenElement("field");
        	xml.attribute("var", "photo");
        	xml.rightAngleBracket();
        	xml.openElement("value")
        		.append(encodedPhoto)
        		.closeElement("value");
        	xml.closeElement("field");
        }

        // The form is closed before the items, so the items are siblings of x inside the query.
        xml.closeElement("x");
        if (contacts != null) {
            for (Contact contact : contacts) {
            	xml.halfOpenElement("item");
            	xml.attribute("affiliation", "member");
            	xml.attribute("jid", contact.getJid());
            	xml.closeEmptyElement();
            }
        }
        return xml;
    }

}
