/*
 * Parses a roster IQ into a Smack RosterPacket and records each item's extra vcard, fbid and
 * fbname attributes in static maps keyed by jid, which the static getters read. While parsing, it
 * collects the contacts whose vcard stamp changed and the existing roster entries that are being
 * updated. At the closing query tag it posts each non-empty collection as a sticky event. The maps
 * are shared by all parses and never cleared, so values persist across roster pushes.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.holder.RosterUpdatedEvent;
import com.quadera.android.holder.VCardTimestampList;
import com.quadera.android.model.VCardTimestampChangedModel;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.roster.provider.RosterPacketProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class QBurstRosterProvider extends IQProvider {
    public static final RosterPacketProvider rosterPacketProvider = new RosterPacketProvider();
    // Extra item attributes remembered per jid from the roster
    private static HashMap<String, String> vcardByJid = new HashMap<>();
    private static HashMap<String, String> fbIdByJid = new HashMap<>();
    private static HashMap<String, String> fbNameByJid = new HashMap<>();

    /**
     * Returns null for a jid that has not appeared in any parsed roster.
     */
    public static String getVcard(String str) {
        return vcardByJid.get(str);
    }

    private static RosterPacket parseRoster(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, SmackException {
        Logger.info("QBurstRosterProvider", "enter parsing roster");
        VCardTimestampList vCardTimestampList = new VCardTimestampList();
        List<String> updatedJids = new ArrayList<>();
        RosterPacket rosterPacket = new RosterPacket();
        RosterPacket.Item item = null;
        // Reads ver while the parser is still on the opening query tag, before next() moves off
        // it.
        rosterPacket.setVersion(xmlPullParser.getAttributeValue("", "ver"));
        while (true) {
            switch (xmlPullParser.next()) {
                case XmlPullParser.START_TAG:
                    switch (xmlPullParser.getName()) {
                        case "item": {
                            String jid = xmlPullParser.getAttributeValue("", "jid");
                            String name = xmlPullParser.getAttributeValue("", "name");
                            String vcard = xmlPullParser.getAttributeValue("", "vcard");
                            String fbId = xmlPullParser.getAttributeValue("", "fbid");
                            String fbName = xmlPullParser.getAttributeValue("", "fbname");
                            // Captured before the put below so that the comparison uses the
                            // previous stamp.
                            String knownVcard = vcardByJid.get(jid);
                            if (!TextUtils.isEmpty(jid)) {
                                // Absent attributes are stored as null, so an item without fbid
                                // wipes a previously stored fbid.
                                vcardByJid.put(jid, vcard);
                                fbIdByJid.put(jid, fbId);
                                fbNameByJid.put(jid, fbName);
                                // Report contacts whose vCard stamp differs from the previously known one
                                if (!TextUtils.isEmpty(vcard) && !vcard.equals(knownVcard)) {
                                    vCardTimestampList.add(new VCardTimestampChangedModel(jid, vcard));
                                }
                            }
                            // The item is built even when jid is empty; only the map updates above
                            // are skipped.
                            item = new RosterPacket.Item(jid, name);
                            item.setItemStatus(RosterPacket.ItemStatus.fromString(xmlPullParser.getAttributeValue("", "ask")));
                            String subscription = xmlPullParser.getAttributeValue("", "subscription");
                            if (subscription == null) {
                                subscription = "none";
                            }
                            // A subscription value that is not an ItemType constant makes valueOf
                            // throw IllegalArgumentException.
                            RosterPacket.ItemType itemType = RosterPacket.ItemType.valueOf(subscription);
                            item.setItemType(itemType);
                            // Only contacts that are not excluded, not being removed, and already
                            // present in the live service roster count as updated; new contacts
                            // are not listed.
                            if (!JidUtils.isExcludedJid(jid) && !itemType.equals(RosterPacket.ItemType.remove) && XMPPService.getInstance() != null && XMPPService.getInstance().roster != null && XMPPService.getInstance().roster.getEntry(jid) != null) {
                                updatedJids.add(jid);
                            }
                            // The continue resumes the outer while loop and reads the next event.
                            continue;
                        }
                        case "group": {
                            String groupName = xmlPullParser.nextText();
                            // Blank group names are dropped; a valid one is added to the item most
                            // recently started.
                            if (groupName != null && groupName.trim().length() > 0) {
                                item.addGroupName(groupName);
                            }
                            continue;
                        }
                        default:
                            continue;
                    }
                case XmlPullParser.END_TAG:
                    switch (xmlPullParser.getName()) {
                        case "item":
                            // The item is added to the packet at its end tag, after its group
                            // children have been attached.
                            rosterPacket.addRosterItem(item);
                            continue;
                        case "query": {
                            // Each event is posted only when its list is non-empty, so a roster
                            // push with no changes posts nothing.
                            if (vCardTimestampList.size() > 0) {
                                App.getEventBus().postSticky(vCardTimestampList);
                            }
                            if (updatedJids.size() > 0) {
                                App.getEventBus().postSticky(new RosterUpdatedEvent(updatedJids));
                            }
                            Logger.info("QBurstRosterProvider", "leave parsing roster");
                            return rosterPacket;
                        }
                        default:
                            continue;
                    }
                default:
                    continue;
            }
        }
    }

    @Override
    public final Element parse(XmlPullParser xmlPullParser, int i) throws XmlPullParserException, IOException, SmackException {
        return parseRoster(xmlPullParser);
    }

    public static String getFbId(String str) {
        return fbIdByJid.get(str);
    }

    public static String getFbName(String str) {
        return fbNameByJid.get(str);
    }
}
