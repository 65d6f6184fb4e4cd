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

    public static String getVcard(String str) {
        return vcardByJid.get(str);
    }

    private static RosterPacket parseRoster(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, SmackException {
        String str = "QBurstRosterProvider";
        Logger.info(str, "enter parsing roster");
        VCardTimestampList vCardTimestampList = new VCardTimestampList();
        List<String> arrayList = new ArrayList<>();
        RosterPacket rosterPacket = new RosterPacket();
        RosterPacket.Item item = null;
        rosterPacket.setVersion(xmlPullParser.getAttributeValue("", "ver"));
        while (true) {
            switch (xmlPullParser.next()) {
                case 2:
                    switch (xmlPullParser.getName()) {
                        case "item": {
                            String attributeValue2 = xmlPullParser.getAttributeValue("", "jid");
                            String attributeValue = xmlPullParser.getAttributeValue("", "name");
                            String attributeValue3 = xmlPullParser.getAttributeValue("", "vcard");
                            String attributeValue4 = xmlPullParser.getAttributeValue("", "fbid");
                            String attributeValue5 = xmlPullParser.getAttributeValue("", "fbname");
                            String str3 = vcardByJid.get(attributeValue2);
                            if (!TextUtils.isEmpty(attributeValue2)) {
                                vcardByJid.put(attributeValue2, attributeValue3);
                                fbIdByJid.put(attributeValue2, attributeValue4);
                                fbNameByJid.put(attributeValue2, attributeValue5);
                                // Report contacts whose vCard stamp differs from the previously known one
                                if (!TextUtils.isEmpty(attributeValue3) && !attributeValue3.equals(str3)) {
                                    vCardTimestampList.add(new VCardTimestampChangedModel(attributeValue2, attributeValue3));
                                }
                            }
                            item = new RosterPacket.Item(attributeValue2, attributeValue);
                            item.setItemStatus(RosterPacket.ItemStatus.fromString(xmlPullParser.getAttributeValue("", "ask")));
                            String subscription = xmlPullParser.getAttributeValue("", "subscription");
                            if (subscription == null) {
                                subscription = "none";
                            }
                            RosterPacket.ItemType valueOf = RosterPacket.ItemType.valueOf(subscription);
                            item.setItemType(valueOf);
                            if (!JidUtils.isExcludedJid(attributeValue2) && !valueOf.equals(RosterPacket.ItemType.remove) && XMPPService.getInstance() != null && XMPPService.getInstance().roster != null && XMPPService.getInstance().roster.getEntry(attributeValue2) != null) {
                                arrayList.add(attributeValue2);
                            }
                            continue;
                        }
                        case "group": {
                            String nextText = xmlPullParser.nextText();
                            if (nextText != null && nextText.trim().length() > 0) {
                                item.addGroupName(nextText);
                            }
                            continue;
                        }
                        default:
                            continue;
                    }
                case 3:
                    switch (xmlPullParser.getName()) {
                        case "item":
                            rosterPacket.addRosterItem(item);
                            continue;
                        case "query": {
                            if (vCardTimestampList.size() > 0) {
                                App.getEventBus().postSticky(vCardTimestampList);
                            }
                            if (arrayList.size() > 0) {
                                App.getEventBus().postSticky(new RosterUpdatedEvent(arrayList));
                            }
                            Logger.info(str, "leave parsing roster");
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
