package com.quadera.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.holder.ContactsChangedEvent;
import com.quadera.android.holder.PhoneContactsListUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.ContactDetail;
import com.quadera.android.model.ContactsToSend;
import com.quadera.android.model.result.LookupKeysToJids;
import com.quadera.android.model.result.LookupKeysToPhoneNumbers;
import com.quadera.android.model.result.PhoneContactDetailsList;
import com.quadera.android.model.result.PhoneContactsWithEmails;
import com.quadera.android.model.result.PhoneContactsWithPhoneNumbers;
import com.quadera.android.model.result.PhoneNumberOccurrencesMap;
import com.quadera.android.xmpp.ContactsIQ;
import com.quadera.android.xmpp.ContactsIQProvider;
import com.quadera.android.xmpp.XMPPService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.XmlStringBuilder;

public final class JidUtils {

    private static final SerialExecutor contactsQueue = new SerialExecutor();

    private JidUtils() {
    }

    private static String getDomain() {
        return SettingsPrefs.getStringPref("xmpp_domain", "messenger.example");
    }

    public static boolean isGroupJid(String jid) {
        return jid != null && jid.endsWith("@" + SettingsPrefs.getMucDomain());
    }

    public static boolean isSystemJid(String jid) {
        return jid != null && jid.startsWith("quadera") && jid.endsWith("@" + getDomain());
    }

    public static boolean isChannelJid(String jid) {
        return jid != null && jid.endsWith("@channel." + getDomain());
    }

    public static boolean isOfficialJid(String jid) {
        return isSystemJid(jid) || isChannelJid(jid);
    }

    public static boolean isExcludedJid(String jid) {
        return SettingsPrefs.getServiceJid().equals(jid) || SettingsPrefs.getFullJid().equals(jid) || isOfficialJid(jid);
    }

    public static boolean hasCustomAvatar(String jid) {
        return isGroupJid(jid) || isOfficialJid(jid);
    }

    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String trimmed = phone.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        if (trimmed.startsWith("+")) {
            return "+" + digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        return digits;
    }

    public static String getCountryCode(Context context) {
        String country = SettingsPrefs.getStringPref("registration_prize_country", null);
        if (TextUtils.isEmpty(country)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = telephony != null ? telephony.getSimCountryIso() : null;
            if (TextUtils.isEmpty(country) && telephony != null) {
                country = telephony.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
        }
        return country.toLowerCase(Locale.ENGLISH);
    }

    public static void init() {
        if (PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS)) {
            refresh(false);
        }
    }

    public static void setLoading(boolean isLoading) {
        if (!isLoading) {
            App.getEventBus().post(new ContactsChangedEvent());
        }
    }

    public static void sortContacts(ArrayList<Contact> contacts) {
        final boolean showContactName = PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS);
        final String serviceJid = SettingsPrefs.getServiceJid();
        final String fullJid = SettingsPrefs.getFullJid();
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact first, Contact second) {
                return String.valueOf(first.getName(showContactName, serviceJid, fullJid))
                        .compareToIgnoreCase(String.valueOf(second.getName(showContactName, serviceJid, fullJid)));
            }
        });
    }

    public static void setContactBlocked(Contact contact, boolean blocked) {
        contact.setBlocked(blocked);
        App.saveContact(contact);
    }

    public static void addContact(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }

    public static void openContactEditor(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
    }

    public static void requestContacts(final App app) {
        new BackgroundTask<PhoneContactsWithEmails>() {
            @Override
            public PhoneContactsWithEmails compute() {
                List<Contact> result = new ArrayList<Contact>();
                for (Contact contact : loadPhoneContacts(app).values()) {
                    if (!contact.getContactDetailsEmails().isEmpty()) {
                        result.add(contact);
                    }
                }
                return new PhoneContactsWithEmails(result);
            }
        }.executeOn(contactsQueue);
    }

    public static void requestSmsContacts(final App app) {
        new BackgroundTask<PhoneContactsWithPhoneNumbers>() {
            @Override
            public PhoneContactsWithPhoneNumbers compute() {
                List<Contact> result = new ArrayList<Contact>();
                for (Contact contact : loadPhoneContacts(app).values()) {
                    if (contact.isHasPhoneNumber()) {
                        result.add(contact);
                    }
                }
                return new PhoneContactsWithPhoneNumbers(result);
            }
        }.executeOn(contactsQueue);
    }

    public static void loadContact(final App app, final String lookupKey) {
        new BackgroundTask<Contact>() {
            @Override
            public Contact compute() {
                return readPhoneBook(app, lookupKey).get(lookupKey);
            }
        }.executeOn(contactsQueue);
    }

    public static void loadContactDetails(final App app, final String lookupKey) {
        new BackgroundTask<PhoneContactDetailsList>() {
            @Override
            public PhoneContactDetailsList compute() {
                Contact contact = readPhoneBook(app, lookupKey).get(lookupKey);
                if (contact == null) {
                    return new PhoneContactDetailsList(new ArrayList<ContactDetail>(), new ArrayList<ContactDetail>());
                }
                return new PhoneContactDetailsList(contact.getContactDetailsPhoneNumbers(), contact.getContactDetailsEmails());
            }
        }.executeOn(contactsQueue);
    }

    public static void refresh(boolean force) {
        XMPPService service = XMPPService.getInstance();
        syncContacts(service != null ? (XMPPService.LocalBinder) service.onBind(null) : null, force);
    }

    public static void syncContacts(final XMPPService.LocalBinder binder, final boolean force) {
        new BackgroundTask<Void>() {
            @Override
            public Void compute() {
                long start = System.currentTimeMillis();
                HashMap<String, String> book = new HashMap<String, String>();
                for (Contact contact : loadPhoneContacts(App.getInstance()).values()) {
                    for (String number : contact.getPhoneNumbers()) {
                        book.put(number, contact.getPhoneLookupKey());
                    }
                }
                saveContactsToSend(book, force, System.currentTimeMillis() - start);
                if (binder != null) {
                    binder.syncContactBook();
                }
                return null;
            }
        }.executeOn(contactsQueue);
    }

    public static boolean syncContacts(XMPPConnection connection, HashMap<String, String> toAdd, HashMap<String, String> toRemove, boolean forceClean)
            throws SmackException.NotConnectedException, InterruptedException {
        XmlStringBuilder xml = new XmlStringBuilder();
        for (String number : toAdd.keySet()) {
            xml.halfOpenElement("item").attribute("phone", number).attribute("action", "add").closeEmptyElement();
        }
        if (!forceClean) {
            for (String number : toRemove.keySet()) {
                xml.halfOpenElement("item").attribute("phone", number).attribute("action", "remove").closeEmptyElement();
            }
        }
        ContactsIQ iq = new ContactsIQ(forceClean);
        iq.content = xml.toString();
        Logger.log("JidUtils", "sending contacts, add=" + toAdd.size() + " remove=" + toRemove.size() + " force=" + forceClean);
        connection.sendStanza(iq);
        return iq.getStanzaId().equals(ContactsIQProvider.waitForRid(iq.getStanzaId()));
    }

    private static void saveContactsToSend(HashMap<String, String> book, boolean force, long detectingTime) {
        HashMap<String, String> sentBook = new HashMap<String, String>();
        ContactsToSend previous = null;
        try {
            FileInputStream fileIn = App.getInstance().openFileInput("oldContactBook");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            previous = (ContactsToSend) in.readObject();
            in.close();
        } catch (Exception e) {
            Logger.log("JidUtils", "no previous contact book");
        }
        if (previous != null) {
            sentBook.putAll(previous.getOldContactBook());
            if (!previous.isSent()) {
                force = force || previous.isForceClean();
                sentBook.keySet().removeAll(previous.getContactsToAdd().keySet());
                sentBook.putAll(previous.getContactsToRemove());
            }
        }
        HashMap<String, String> toAdd = new HashMap<String, String>(book);
        toAdd.keySet().removeAll(sentBook.keySet());
        HashMap<String, String> toRemove = new HashMap<String, String>(sentBook);
        toRemove.keySet().removeAll(book.keySet());
        try {
            FileOutputStream fileOut = App.getInstance().openFileOutput("oldContactBook", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(new ContactsToSend(book, toAdd, toRemove, detectingTime, force || previous == null));
            out.close();
        } catch (Exception e) {
            App.reportException(e);
        }
    }

    private static LinkedHashMap<String, Contact> loadPhoneContacts(Context context) {
        LinkedHashMap<String, Contact> phoneBook = readPhoneBook(context, null);
        HashMap<String, String> jidsByNumber = new HashMap<String, String>();
        for (Contact contact : App.getContactMap().values()) {
            if (!TextUtils.isEmpty(contact.getQuaderaPhoneNumberNormalized()) && !contact.isGroupContact()) {
                jidsByNumber.put(contact.getQuaderaPhoneNumberNormalized(), contact.getJid());
            }
        }
        ConcurrentHashMap<String, Contact> cache = new ConcurrentHashMap<String, Contact>();
        HashMap<String, Set<String>> keysToNumbers = new HashMap<String, Set<String>>();
        HashMap<String, String> keysToJids = new HashMap<String, String>();
        HashMap<String, Integer> occurrences = new HashMap<String, Integer>();
        for (Contact contact : phoneBook.values()) {
            String key = contact.getPhoneLookupKey();
            keysToNumbers.put(key, contact.getPhoneNumbers());
            for (String number : contact.getPhoneNumbers()) {
                Integer count = occurrences.get(number);
                occurrences.put(number, count == null ? 1 : count + 1);
                if (jidsByNumber.containsKey(number)) {
                    keysToJids.put(key, jidsByNumber.get(number));
                    contact.setJid(jidsByNumber.get(number));
                }
            }
            cache.put(contact.getPhoneLookupUri(), contact);
        }
        App.setContactsCache(cache);
        App.saveLookupKeysToPhoneNumbers(keysToNumbers);
        App.saveLookupKeysToJids(keysToJids);
        App.savePhoneNumberOccurrencesMap(occurrences);
        App.getEventBus().postSticky(new LookupKeysToPhoneNumbers(keysToNumbers));
        App.getEventBus().postSticky(new LookupKeysToJids(keysToJids));
        App.getEventBus().postSticky(new PhoneNumberOccurrencesMap(occurrences));
        App.getEventBus().postSticky(new PhoneContactsListUpdatedEvent());
        return phoneBook;
    }

    private static LinkedHashMap<String, Contact> readPhoneBook(Context context, String lookupKey) {
        LinkedHashMap<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return contacts;
        }
        String selection = Data.MIMETYPE + " IN (?,?,?)";
        String[] args = {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, lookupKey};
        if (lookupKey != null) {
            selection += " AND " + Data.LOOKUP_KEY + "=?";
        } else {
            args = new String[]{args[0], args[1], args[2]};
        }
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID, Data.LOOKUP_KEY,
                Data.DISPLAY_NAME_PRIMARY, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3}, selection, args, Data.DISPLAY_NAME_PRIMARY);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(1);
                Contact contact = contacts.get(key);
                if (contact == null) {
                    contact = new Contact(ContactsContract.Contacts.getLookupUri(cursor.getLong(0), key).toString());
                    contact.setPhoneLookupKey(key);
                    contact.setFirstName(cursor.getString(2) != null ? cursor.getString(2) : "");
                    contact.setSortOrder(contacts.size());
                    contacts.put(key, contact);
                }
                String mimeType = cursor.getString(3);
                String value = cursor.getString(4);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (!TextUtils.isEmpty(cursor.getString(5))) {
                        contact.setFirstName(cursor.getString(5));
                        contact.setSurname(cursor.getString(6) != null ? cursor.getString(6) : "");
                    }
                } else if (!TextUtils.isEmpty(value)) {
                    ContactDetail detail = new ContactDetail(context, mimeType, value, cursor.getString(5), cursor.getString(6));
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.getContactDetailsPhoneNumbers().add(detail);
                        contact.addPhoneNumberNormalized(formatPhone(value));
                        contact.setHasPhoneNumber(true);
                    } else {
                        contact.getContactDetailsEmails().add(detail);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
