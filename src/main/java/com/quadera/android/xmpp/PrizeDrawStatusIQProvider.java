/*
 * Turns a prize-draw status reply into a PrizeDrawStatus in one pass over the parser events. The
 * name of the last opened tag is kept so that each text event can go to the right setter. myPrize
 * holds the prize being read: it is created at a prize start tag, its nested elements attach to
 * it, and it is stored at the prize end tag. The giftxoxo and bank_details subtrees are read by
 * their own inner loops. After parsing, the received last_confirmed_time is compared with the
 * stored one, and only a status that is not older is saved and posted as a sticky event.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.model.BankDetails;
import com.quadera.android.model.BankDetailsField;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.model.Donation;
import com.quadera.android.model.GiftVoucherPrize;
import com.quadera.android.model.GiftVoucherProduct;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PrizeDrawStatusIQProvider extends IQProvider {
    @Override
    public final Element parse(XmlPullParser xmlPullParser, int i) throws XmlPullParserException, IOException, SmackException {
        // Cleared at every end tag, so whitespace text between sibling elements is not credited to
        // the element before it.
        String name = "";
        PrizeDrawStatus prizeDrawStatus = new PrizeDrawStatus();
        // Null until the first prize start tag. The nested prize elements and text below all write
        // into whichever prize was opened most recently.
        MyPrize myPrize = null;
        // Starts from the parser's current event. The loop ends at the closing query tag, or at
        // END_DOCUMENT if that tag never comes.
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType != XmlPullParser.START_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();
                    if ("not_seen".equals(name)) {
                        // The attributes are passed straight through. An absent attribute arrives
                        // as null from getAttributeValue.
                        prizeDrawStatus.setNotSeen(xmlPullParser.getAttributeValue("", "type"), xmlPullParser.getAttributeValue("", "value"), xmlPullParser.getAttributeValue("", "currency"));
                    } else if ("prize".equals(name)) {
                        String id = xmlPullParser.getAttributeValue("", "id");
                        String type = xmlPullParser.getAttributeValue("", "type");
                        String value = xmlPullParser.getAttributeValue("", "value");
                        String currency = xmlPullParser.getAttributeValue("", "currency");
                        String time = xmlPullParser.getAttributeValue("", "time");
                        String periodKey = xmlPullParser.getAttributeValue("", "periodkey");
                        String text = xmlPullParser.getAttributeValue("", "text");
                        String manual = xmlPullParser.getAttributeValue("", "manual");
                        String amazon = xmlPullParser.getAttributeValue("", "amazon");
                        String bank = xmlPullParser.getAttributeValue("", "bank");
                        String paypal = xmlPullParser.getAttributeValue("", "paypal");
                        myPrize = new MyPrize(id, type, value, currency, time, periodKey, text, manual, amazon, bank, paypal, xmlPullParser.getAttributeValue("", "country"));
                        // A Donation is attached only when donate is exactly "1". Any other value,
                        // or an absent attribute, leaves the prize without one.
                        if ("1".equals(xmlPullParser.getAttributeValue("", "donate"))) {
                            myPrize.setDonation(new Donation(xmlPullParser.getAttributeValue("", "donateButtonColor"), xmlPullParser.getAttributeValue("", "donateButtonText"), xmlPullParser.getAttributeValue("", "donateButtonTextColor"), xmlPullParser.getAttributeValue("", "donateCharityLogo"), xmlPullParser.getAttributeValue("", "donateCharityText"), xmlPullParser.getAttributeValue("", "donateMainImage"), xmlPullParser.getAttributeValue("", "donateTitleText"), xmlPullParser.getAttributeValue("", "donateBodyText"), xmlPullParser.getAttributeValue("", "donationConfirmedMainText"), xmlPullParser.getAttributeValue("", "donateIsEmailMandatory"), xmlPullParser.getAttributeValue("", "sharingText")));
                        }
                    } else if ("giftxoxo".equals(name)) {
                        GiftVoucherPrize giftVoucherPrize = new GiftVoucherPrize();
                        ArrayList<GiftVoucherProduct> products = new ArrayList<>();
                        // The first pass sees the giftxoxo start tag itself, which matches no
                        // child name. The loop then consumes everything up to the closing giftxoxo
                        // tag, so the outer loop never sees these children.
                        do {
                            if (eventType == XmlPullParser.START_TAG) {
                                if ("header".equals(xmlPullParser.getName())) {
                                    // nextText leaves the parser on the header end tag, so the
                                    // next() below moves past it.
                                    giftVoucherPrize.setHeader(xmlPullParser.nextText());
                                } else if ("footer".equals(xmlPullParser.getName())) {
                                    giftVoucherPrize.setFooter(xmlPullParser.nextText());
                                } else if ("collectButtonText".equals(xmlPullParser.getName())) {
                                    giftVoucherPrize.setClaimLabel(xmlPullParser.nextText());
                                } else if ("products".equals(xmlPullParser.getName())) {
                                    // Collects one GiftVoucherProduct per product start tag until
                                    // the closing products tag.
                                    do {
                                        if (eventType == XmlPullParser.START_TAG && "product".equals(xmlPullParser.getName())) {
                                            // order must be an integer, for example "3" gives 3.
                                            // If it is missing or non-numeric, a
                                            // NumberFormatException propagates out of parse.
                                            products.add(new GiftVoucherProduct(xmlPullParser.getAttributeValue("", "id"), Integer.parseInt(xmlPullParser.getAttributeValue("", "order")), xmlPullParser.getAttributeValue("", "name"), xmlPullParser.getAttributeValue("", "imageUrl"), xmlPullParser.getAttributeValue("", "description")));
                                        }
                                        eventType = xmlPullParser.next();
                                    } while (eventType != XmlPullParser.END_TAG || !"products".equals(xmlPullParser.getName()));
                                }
                            }
                            eventType = xmlPullParser.next();
                        } while (eventType != XmlPullParser.END_TAG || !"giftxoxo".equals(xmlPullParser.getName()));
                        // The products list is set even when no product was found, so it may be
                        // empty but is never null.
                        giftVoucherPrize.setGiftVoucherProducts(products);
                        // Attaches to the prize opened most recently, so giftxoxo is expected to
                        // follow a prize start tag.
                        myPrize.setGiftVoucherPrize(giftVoucherPrize);
                    } else if ("bank_details".equals(name)) {
                        BankDetails bankDetails = new BankDetails();
                        ArrayList<BankDetailsField> fields = new ArrayList<>();
                        // Unlike the giftxoxo loop, the end test comes after next(), so the
                        // opening bank_details tag is examined once and then the loop walks
                        // forward to its closing tag.
                        while (true) {
                            if (eventType == XmlPullParser.START_TAG) {
                                if ("text".equals(xmlPullParser.getName())) {
                                    String textId = xmlPullParser.getAttributeValue("", "id");
                                    // The text element's id chooses header or footer; text
                                    // elements with any other id are ignored.
                                    if ("header".equals(textId)) {
                                        bankDetails.setHeader(xmlPullParser.nextText());
                                    } else if ("footer".equals(textId)) {
                                        bankDetails.setFooter(xmlPullParser.nextText());
                                    }
                                } else if ("input".equals(xmlPullParser.getName())) {
                                    // minlength and maxlength become Integers only when present
                                    // and are null otherwise. A type of "number" gives NUMBER, and
                                    // any other value, including a missing one, gives TEXT.
                                    fields.add(new BankDetailsField(xmlPullParser.getAttributeValue("", "name"), xmlPullParser.getAttributeValue("", "label"), xmlPullParser.getAttributeValue("", "placeholder"), xmlPullParser.getAttributeValue("", "pattern"), xmlPullParser.getAttributeValue("", "minlength") != null ? Integer.valueOf(Integer.parseInt(xmlPullParser.getAttributeValue("", "minlength"))) : null, xmlPullParser.getAttributeValue("", "maxlength") != null ? Integer.valueOf(Integer.parseInt(xmlPullParser.getAttributeValue("", "maxlength"))) : null, "number".equals(xmlPullParser.getAttributeValue("", "type")) ? BankDetailsField.BankDetailsFieldType.NUMBER : BankDetailsField.BankDetailsFieldType.TEXT));
                                }
                            }
                            int next = xmlPullParser.next();
                            if (next == XmlPullParser.END_TAG && "bank_details".equals(xmlPullParser.getName())) {
                                // Leaves eventType on the closing bank_details tag; the outer
                                // loop's next() then moves on past it.
                                eventType = next;
                                break;
                            }
                            eventType = next;
                        }
                        bankDetails.setFields(new BankDetailsFields(fields));
                        // Like the gift voucher data, the bank details go to the most recently
                        // opened prize.
                        myPrize.setBankDetails(bankDetails);
                    } else if ("friend_won".equals(name)) {
                        // Each friend_won element adds one entry with its jid and points.
                        prizeDrawStatus.addMyFriendsWon(xmlPullParser.getAttributeValue("", "jid"), xmlPullParser.getAttributeValue("", "points"));
                    } else if ("friends_not_seen".equals(name)) {
                        prizeDrawStatus.setFriendsNotSeen(true);
                        // Besides flagging the status, seeing friends_not_seen resets a stored
                        // boolean preference to false.
                        SettingsPrefs.putBooleanPref("tikets_friends_won_close_key", false);
                    } else if ("friends_won".equals(name)) {
                        prizeDrawStatus.setFriendsWonPoints(xmlPullParser.getAttributeValue("", "points"));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    name = "";
                    if ("prize".equals(xmlPullParser.getName())) {
                        // The prize is stored only at its end tag, after all its nested elements
                        // and text have been applied.
                        prizeDrawStatus.addMyPrize(myPrize);
                    } else if ("query".equals(xmlPullParser.getName())) {
                        // Stops at the closing query tag instead of reading on to the end of the
                        // stream.
                        break;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = xmlPullParser.getText();
                    if ("last_confirmed_time".equals(name)) {
                        // Empty or non-numeric text leaves the status's last confirmed time
                        // unchanged.
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                prizeDrawStatus.setLastConfirmedTime(Long.parseLong(text));
                            } catch (NumberFormatException e) {
                            }
                        }
                    } else if ("button_text".equals(name)) {
                        // These text fields go to the current prize, so their elements are
                        // expected inside or after a prize start tag.
                        myPrize.setButtonText(text);
                    } else if ("boilerplate_text".equals(name)) {
                        myPrize.setBoilerplateText(text);
                    } else if ("collect_title".equals(name)) {
                        myPrize.setCollectTitle(text);
                    } else if ("collect_body".equals(name)) {
                        myPrize.setCollectBody(text);
                    } else if ("collect_confirm".equals(name)) {
                        myPrize.setCollectConfirm(text);
                    } else if ("collect_subtitle".equals(name)) {
                        myPrize.setCollectSubtitle(text);
                    }
                }
            }
        }
        // Ignore a status older than the last confirmed one
        long longPref = SettingsPrefs.getLongPref("prize_draw_last_confirm_time");
        // For example, with a stored value of 100: a received 90 is only logged; 120 updates the
        // stored value to 120 and is saved and posted; 100 is saved and posted without changing
        // the stored value.
        if (longPref > prizeDrawStatus.getLastConfirmedTime()) {
            Logger.warn("PrizeDrawStatusIQprovider", "received PrizeDrawStatusIQ wrong confirm time");
        } else {
            if (longPref < prizeDrawStatus.getLastConfirmedTime()) {
                SettingsPrefs.putLongPref("prize_draw_last_confirm_time", prizeDrawStatus.getLastConfirmedTime());
                Logger.info("PrizeDrawStatusIQprovider", "received PrizeDrawStatusIQ update time");
            } else {
                Logger.info("PrizeDrawStatusIQprovider", "received PrizeDrawStatusIQ");
            }
            App.savePrizeDrawStatus(prizeDrawStatus);
            App.getEventBus().postSticky(prizeDrawStatus);
        }
        // An IQ is returned in every case, including when a stale status was neither saved nor
        // posted.
        return new PrizeDrawStatusIQ(prizeDrawStatus);
    }
}
