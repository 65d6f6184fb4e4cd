/*
 * Models one chat contact or group chat: names, phone numbers, Facebook identity, avatar,
 * visibility flags and, for groups, an ordered participant list. The constructors fill it from a
 * bare JID and name, a phone lookup URI, or a vCard, and the vCard path also writes or clears the
 * cached avatar file. getName picks the visible label from the flags, permission and JIDs passed
 * in, and the participant methods store those labels. The participant map is keyed by JID and its
 * insertion order is the display order. rosterJids holds the role of each JID from the last
 * role-based update.
 */
package com.quadera.android.model;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.model.result.PhoneNumberOccurrencesMap;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class Contact implements Serializable {

    private static final long serialVersionUID = 504162869774461437L;

    private String firstName = "";
    private String surname = "";
    private String groupName = "";
    private String jid = "";
    private boolean groupContact = false;
    /**
     * Stays "unknown" until addParticipants sees an owner role or setOwnerJid is called;
     * sortParticipantsMap moves the entry with this JID to the front.
     */
    private String ownerJid = "unknown";
    private String phoneLookupUri = "";
    private String imageLink = "";
    private String phoneLookupKey = "";
    // normalized phone number
    private String quaderaPhoneNumberNormalized = "";
    // display phone number
    private String quaderaDisplayPhoneNumber = "";
    // Facebook user id
    private String facebookId = "";
    // Facebook user name
    private String facebookName = "";

    private String nameToCompare = "";

    private boolean hasPhoneNumber = false;
    private boolean notifications = true;
    private String avatarBackgroundColor = "";
    /**
     * Both detail lists can be replaced wholesale by their setters, and toString skips null
     * entries in them.
     */
    private List<ContactDetail> contactDetailsPhoneNumbers = new ArrayList<>();
    private List<ContactDetail> contactDetailsEmails = new ArrayList<>();
    // normalized phone numbers of this contact
    private Set<String> phoneNumbersNormalized = new HashSet<>();
    // participant jid -> display name
    private LinkedHashMap<String, String> participantsMap = new LinkedHashMap<>();
    // participant jid -> role
    private HashMap<String, String> rosterJids = new HashMap<>();
    private boolean active = true;
    private boolean isHidden = false;
    private boolean isBlocked = false;

    // vCard timestamp
    private String timeStamp = "";
    private String groupMembersTimestamp = "";

    private int sortOrder;
    private String messageInputState = "";

    /**
     * Checks its cases in a fixed order, and the first match wins: group name, the service label
     * for the service JID, firstName for system JIDs and for the user's own JID, then the Facebook
     * name, then the address-book name, then a phone number. Example: a visible contact with no
     * Facebook id, showContactName true, firstName "Ann" and surname "" gives "Ann" after
     * trimming.
     */
    public String getName(boolean showContactName, String serviceJid, String fullJid) {
        String displayName;
        if (isGroupContact()) {
            displayName = groupName;
        } else if (serviceJid.equals(jid)) {
            displayName = App.getInstance().getString(R.string.quadera_avatar);
        } else if (JidUtils.isSystemJid(jid)) {
            displayName = firstName;
        } else if (fullJid.equals(jid)) {
            displayName = firstName;
        } else if (isFacebookContactOnly() || (!showContactName && isFacebookContact())) {
            displayName = facebookName;
        } else if (!isHidden && showContactName) {
            displayName = (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(surname)) ? " " :
                    (firstName + " " + surname).trim();
        } else {
            // Reached when the contact is hidden or contact names may not be shown. The normalized
            // number is preferred over the display number, and the name is the last fallback.
            if (!TextUtils.isEmpty(quaderaPhoneNumberNormalized)) {
                return quaderaPhoneNumberNormalized;
            } else if (!TextUtils.isEmpty(quaderaDisplayPhoneNumber)) {
                return quaderaDisplayPhoneNumber;
            } else {
                displayName = TextUtils.isEmpty(firstName) && TextUtils.isEmpty(surname) ? " " :
                        (firstName + " " + surname).trim();
            }
        }

        return displayName;
    }

    /**
     * Rejects an empty name with InvalidParameterException. The name becomes both firstName and
     * groupName, so one constructor serves both group and one-to-one JIDs. Group status is derived
     * from the JID.
     */
    public Contact(String jid, String firstName) {
        if (TextUtils.isEmpty(firstName)) {
            throw new InvalidParameterException("!!!Contact name is empty in Contact constructor");
        }

        setVCardTimeStamp("");
        this.jid = jid;
        groupContact = JidUtils.isGroupJid(jid);
        this.firstName = firstName;
        groupName = firstName;
        // The service JID and system JIDs start hidden, matching the rule that setIsHidden
        // enforces later.
        isHidden = SettingsPrefs.getServiceJid().equals(jid) || JidUtils.isSystemJid(jid);
    }

    public Contact() {

    }

    /**
     * Builds an address-book-only contact. The JID stays "", so isQuaderaContact returns false
     * until setJid is called.
     */
    public Contact(String lookupUri) {
        setPhoneLookupUri(lookupUri);
        isHidden = false;
        setVCardTimeStamp("");
    }

    /**
     * The phone number doubles as the first name, or as the group name for groups, so the contact
     * has a label even when the vCard is null.
     */
    public Contact(String jid, String phoneNumberNormalized, VCard v) {
        setVCardTimeStamp("");
        this.jid = jid;
        groupContact = JidUtils.isGroupJid(jid);
        isHidden = SettingsPrefs.getServiceJid().equals(jid) || JidUtils.isSystemJid(jid);
        if (!groupContact) {
            quaderaPhoneNumberNormalized = phoneNumberNormalized;
            firstName = phoneNumberNormalized;
        } else {
            groupName = phoneNumberNormalized;
        }

        String imageMimeType = null;
        byte[] imageBytes = null;
        if (v != null) {
            if (!groupContact) {
                quaderaPhoneNumberNormalized = phoneNumberNormalized;
                // Falls back to the middle name when the vCard has no first name. A missing last
                // name becomes "" so the name concatenation never shows "null".
                firstName = v.getFirstName() == null ? v.getMiddleName() : v.getFirstName();
                surname = v.getLastName() != null ? v.getLastName() : "";
            } else {
                // A group keeps the constructor's name when the vCard nickname is empty.
                if (!TextUtils.isEmpty(v.getNickName())) {
                    groupName = v.getNickName();
                }
            }
            imageMimeType = v.getAvatarMimeType();
            imageBytes = v.getAvatar();
            // The colour comes from a custom vCard field and is stored as given.
            avatarBackgroundColor = v.getField("colourCode");
        }
        // write avatar image to its cache file
        if (imageMimeType != null && imageBytes != null) {
            // The avatar bytes are written to the per-JID cache file, which getImageLink later
            // resolves through MediaCache. A write failure is reported, and construction still
            // completes.
            File imageFile = MediaCache.getAvatarFile(jid);
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(imageBytes);
                fos.close();
            } catch (Exception ex) {
                App.reportException(ex);
            }
        } else {
            // no avatar in the vCard: remove the cached one
            MediaCache.deleteAvatar(jid);
        }
    }

    /**
     * Each participant method calls this first, so it works on an empty ordered map even if the
     * field is null.
     */
    private void createParticipantsIfNull() {
        if (participantsMap == null) {
            participantsMap = new LinkedHashMap<>();
        }
    }

    /**
     * Rebuilds the LinkedHashMap in sorted order, because a LinkedHashMap cannot be reordered in
     * place.
     */
    private void sortParticipantsMap() {
        createParticipantsIfNull();

        List<Map.Entry<String, String>> sortedPartcipantsList = new ArrayList<>(participantsMap.entrySet());
        Collections.sort(sortedPartcipantsList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> element1, Map.Entry<String, String> element2) {
                // The owner entry sorts before every other entry. The rest are ordered by display
                // name ignoring case. Example: owner "Zed", "bob", "Al" gives Zed, Al, bob.
                return element1.getKey().equals(ownerJid) ? -1 :
                        element2.getKey().equals(ownerJid) ? 1 :
                        element1.getValue().compareToIgnoreCase(element2.getValue());
            }
        });

        // Re-inserts entries after clearing, so iteration order now follows the sorted list.
        participantsMap.clear();
        for (Map.Entry<String, String> participant : sortedPartcipantsList) {
            participantsMap.put(participant.getKey(), participant.getValue());
        }
    }

    /**
     * A JID already present is ignored, so its name and position are kept. Only the exact role
     * "owner" moves the entry to the front; any other role, null included, appends it.
     */
    public void addParticipant(String jid, String displayName, String role) {
        createParticipantsIfNull();

        // if participant is already added to group
        if (participantsMap.containsKey(jid)) return;

        // if new participant is admin - put him in first order
        if ("owner".equals(role)) {
            // A fresh map is built with the owner first, then the existing entries in their
            // current order.
            LinkedHashMap<String, String> newParticipantsMap = new LinkedHashMap<>();
            newParticipantsMap.put(jid, displayName);
            newParticipantsMap.putAll(participantsMap);
            participantsMap = newParticipantsMap;
        } else {
            participantsMap.put(jid, displayName);
        }
    }

    /**
     * Walks the JID-to-role map and adds approved members and owners with their current display
     * names. Known contacts with other roles are removed, and every JID not already a contact is
     * saved as a hidden contact. Then it records the owner, keeps the role map as rosterJids and
     * sorts. Shares the instance lock with getParticipants, setParticipants and
     * updateParticipants.
     */
    public synchronized void addParticipants(Context context, HashMap<String, String> participantsJidsRole, HashMap<String, String> participantsJidsNames) {
        Logger.log("Contact", "addParticipants enter");

        // The permission and both JIDs are read once and passed to each getName call, so every
        // label in this pass is computed from the same settings.
        boolean showContactName = PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS);
        String serviceJid = SettingsPrefs.getServiceJid();
        String fullJid = SettingsPrefs.getFullJid();

        for (String jid : participantsJidsRole.keySet()) {
            Contact participant = App.getContactByJid(jid);

            // if contact in list is my quadera contact
            if (participant != null) {
                Logger.log("Contact", "Group participant is in my contacts, jid:" + jid);

                // if contact is approved
                if (participantsJidsRole.get(jid).equals("member") || participantsJidsRole.get(jid).equals("owner")) {
                    addParticipant(jid, participant.getName(showContactName, serviceJid, fullJid), participantsJidsRole.get(jid));
                } else {
                    // A known contact whose role is neither member nor owner is dropped from the
                    // displayed participants. It still stays in rosterJids with its role.
                    deleteParticipant(participant.getJid());
                }
            }
            // participant is not my contact
            else {
                // create me as group member (only members or owner role)
                if ((participantsJidsRole.get(jid).equals("member") || participantsJidsRole.get(jid).equals("owner")) && jid.equals(SettingsPrefs.getFullJid())) {
                    Logger.log("Contact", "Create me as group participant, jid:" + jid);
                    // The user is created under the full JID, labelled with the localized "you"
                    // string, given the registration colour and saved hidden. getName then returns
                    // firstName for this JID.
                    Contact me = new Contact(SettingsPrefs.getFullJid(), context.getString(R.string.group_members_you));
                    MediaCache.refreshProfileImage(context, me);
                    String color = SettingsPrefs.getStringPref("registration_color", "");
                    me.setAvatarBackgroundHtmlColor(color);
                    // mark me as hidden
                    me.setIsHidden(true);
                    // save me as hidden contact
                    App.saveContact(me);
                    addParticipant(jid, me.getName(showContactName, serviceJid, fullJid), participantsJidsRole.get(jid));
                }
                // add other participants that are not my contacts
                else {
                    Logger.log("Contact", "Group participant is not in my contacts, jid:" + jid);
                    // Reached for every unknown JID except the user's own approved entry, whatever
                    // its role. The name comes from participantsJidsNames, and the constructor
                    // throws if that name is missing or empty.
                    Contact unknownParticipant = new Contact(jid, participantsJidsNames.get(jid));
                    unknownParticipant.setIsHidden(true);
                    // request vCard of this participant with low priority
                    XMPPService.getInstance().scheduleVCardUpdate(unknownParticipant.getJid(), null, VCardTimestamp.VCardTimestampPriority.LOW);
                    App.saveContact(unknownParticipant);
                    // The role passed is null, so this participant is appended and not moved to
                    // the front. The final sort still orders it.
                    addParticipant(jid, unknownParticipant.getName(showContactName, serviceJid, fullJid), null);
                }
            }

            // The last JID in iteration order with the owner role becomes ownerJid, and it need
            // not have been added to the map.
            if (participantsJidsRole.get(jid).equals("owner")) {
                setOwnerJid(jid);
            }
        }

        // update rosterJids
        rosterJids = participantsJidsRole;

        // Sorting comes last, so the owner and the name order hold no matter what order the roles
        // map iterated in.
        sortParticipantsMap();

        Logger.log("Contact", "addParticipants leave");
    }

    /**
     * Adds already-built contacts without roles or hidden-contact creation. Null contacts and JIDs
     * already present are skipped before the sort.
     */
    public void addParticipants(ArrayList<Contact> participants) {
        createParticipantsIfNull();

        boolean showContactName = PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS);
        String serviceJid = SettingsPrefs.getServiceJid();
        String fullJid = SettingsPrefs.getFullJid();
        for (Contact participant : participants) {
            if (participant == null) continue;

            // if participant is already added to group chat
            if (participantsMap.containsKey(participant.getJid())) continue;

            participantsMap.put(participant.getJid(), participant.getName(showContactName, serviceJid, fullJid));
        }

        sortParticipantsMap();
    }

    /**
     * Null or empty numbers are ignored, and the set drops duplicates.
     */
    public void addPhoneNumberNormalized(String number) {
        if (TextUtils.isEmpty(number)) return;
        phoneNumbersNormalized.add(number);
    }

    /**
     * Removes only the displayed entry; rosterJids is left unchanged.
     */
    public void deleteParticipant(String participantJid) {
        createParticipantsIfNull();
        participantsMap.remove(participantJid);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only the JID, so two contacts with the same JID are equal
        // whatever their names, and all JID-less contacts are equal to each other.
        return obj instanceof Contact && (jid.equals(((Contact)obj).getJid()));
    }

    @Override
    public int hashCode() {
        return jid.hashCode();
    }

    public String getAvatarBackgroundHtmlColor() {
        return avatarBackgroundColor;
    }

    public List<ContactDetail> getContactDetailsEmails() {
        return contactDetailsEmails;
    }

    public List<ContactDetail> getContactDetailsPhoneNumbers() {
        return contactDetailsPhoneNumbers;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGroupMembersTimestamp() {
        return groupMembersTimestamp;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * A one-to-one contact with a JID, other than the user's own, always resolves to its cached
     * avatar URI. Groups, JID-less contacts and the user fall back to the stored imageLink.
     */
    public String getImageLink() {
        String jid = getJid();
        if (!isGroupContact() && !TextUtils.isEmpty(jid) && !SettingsPrefs.getFullJid().equals(jid)) {
            return MediaCache.getAvatarUri(jid);
        } else {
            return imageLink;
        }
    }

    public String getJid() {
        return jid;
    }

    public String getMessageInputState() {
        return messageInputState;
    }

    /**
     * Convenience form that reads the contacts permission and both JIDs on every call.
     */
    public String getName() {
        return getName(PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS),
                SettingsPrefs.getServiceJid(), SettingsPrefs.getFullJid());
    }

    public String getNameToCompare() {
        return nameToCompare;
    }

    public String getOwnerJid() {
        return ownerJid;
    }

    /**
     * Returns the app-level contact only when this group holds a non-null name for the JID. A
     * participant missing from the app's contacts gives null.
     */
    public Contact getParticipant(String jid) {
        createParticipantsIfNull();
        return participantsMap.get(jid) != null ? App.getContactByJid(jid) : null;
    }

    /**
     * Builds a new list on each call, in display order. Missing contacts are rebuilt from the
     * stored display name, which the two-argument constructor turns into firstName and groupName.
     */
    public synchronized ArrayList<Contact> getParticipants() {
        createParticipantsIfNull();
        ArrayList<Contact> participants = new ArrayList<>();
        for (Map.Entry<String, String> participantEntry : participantsMap.entrySet()) {
            Contact participant = App.getContactByJid(participantEntry.getKey());
            if (participant == null) {
                participant = new Contact(participantEntry.getKey(), participantEntry.getValue());
            }
            participants.add(participant);
        }
        return participants;
    }

    public String getPhoneLookupKey() {
        return phoneLookupKey;
    }

    public String getPhoneLookupUri() {
        return this.phoneLookupUri;
    }

    public Set<String> getPhoneNumbers() {
        return phoneNumbersNormalized;
    }

    public HashMap<String, String> getRosterJids() {
        return rosterJids;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSurname() {
        return surname;
    }

    public String getQuaderaDisplayPhoneNumber() {
        return quaderaDisplayPhoneNumber;
    }

    public String getQuaderaPhoneNumberNormalized() {
        return quaderaPhoneNumberNormalized;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    /**
     * Reads the occurrence counts from the event bus sticky event. A contact is a duplicate when
     * its normalized number has a count other than 1, for example 2. A missing number, map or
     * count gives false.
     */
    public boolean isDuplicatedContact() {
        if (TextUtils.isEmpty(getQuaderaPhoneNumberNormalized())) {
            return false;
        }

        PhoneNumberOccurrencesMap phoneNumberOccurrencesMap = App.getEventBus().getStickyEvent(PhoneNumberOccurrencesMap.class);
        if (phoneNumberOccurrencesMap != null && phoneNumberOccurrencesMap.getPhoneNumberOccurrences() != null) {
            Integer number = phoneNumberOccurrencesMap.getPhoneNumberOccurrences().get(getQuaderaPhoneNumberNormalized());
            if (number != null) {
                return number != 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isFacebookAndPhoneContact() {
        return isFacebookContact() && isHasPhoneNumber();
    }

    public boolean isFacebookContact() {
        return !TextUtils.isEmpty(getFacebookId());
    }

    /**
     * True only when a Facebook id is set and hasPhoneNumber is false.
     */
    public boolean isFacebookContactOnly() {
        return isFacebookContact() && !isFacebookAndPhoneContact();
    }

    public boolean isGroupContact() {
        return groupContact;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isMyPhoneNumber(String number) {
        return phoneNumbersNormalized.contains(number);
    }

    public boolean isNotifications() {
        return notifications;
    }

    /**
     * Null and "" count as the same on both sides. Example: stored id "" and fbId null match,
     * while "12" and "12 " do not.
     */
    public boolean isSameFacebookData(String fbId, String fbName) {
        boolean isSameId = (TextUtils.isEmpty(facebookId) && TextUtils.isEmpty(fbId)) || (facebookId != null && facebookId.equals(fbId));
        boolean isSameName = (TextUtils.isEmpty(facebookName) && TextUtils.isEmpty(fbName)) || (facebookName != null && facebookName.equals(fbName));

        return isSameId && isSameName;
    }

    public boolean isQuaderaContact() {
        return !TextUtils.isEmpty(jid);
    }

    /**
     * An exact string match is required, and a null stored timestamp is never up to date.
     */
    public boolean isVCardTimeStampUpToDate(String timeStamp) {
        return this.timeStamp != null && this.timeStamp.equals(timeStamp);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAvatarBackgroundHtmlColor(String avatarBackgroundColor) {
        this.avatarBackgroundColor = avatarBackgroundColor;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setContactDetailsEmails(List<ContactDetail> emails) {
        this.contactDetailsEmails = emails;
    }

    public void setContactDetailsPhoneNumbers(List<ContactDetail> phoneNumbers) {
        this.contactDetailsPhoneNumbers = phoneNumbers;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGroupContact(boolean groupContact) {
        this.groupContact = groupContact;
    }

    public void setGroupMembersTimestamp(String groupMembersTimestamp) {
        this.groupMembersTimestamp = groupMembersTimestamp;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * The service JID and system JIDs are always forced hidden, so a false argument cannot unhide
     * them.
     */
    public void setIsHidden(boolean isHidden) {
        if (SettingsPrefs.getServiceJid().equals(jid) || JidUtils.isSystemJid(jid)) {
            this.isHidden = true;
        } else {
            this.isHidden = isHidden;
        }
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setMessageInputState(String state) {
        messageInputState = state;
    }

    public void setNameToCompare(String name) {
        this.nameToCompare = name;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    /**
     * Replaces the participants with the given contacts. Both rosterJids and the map are cleared
     * first, so a null list leaves the group empty. Unlike the role-based path it records no
     * roles, no owner and no sort, so the input order is kept.
     */
    public synchronized void setParticipants(ArrayList<Contact> participants) {
        createParticipantsIfNull();
        rosterJids.clear();
        participantsMap.clear();
        if (participants == null) {
            return;
        }

        boolean showContactName = PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS);
        String serviceJid = SettingsPrefs.getServiceJid();
        String fullJid = SettingsPrefs.getFullJid();
        for (Contact participant : participants) {
            // Skips contacts without a JID, because the JID is the map key.
            if (participant == null || TextUtils.isEmpty(participant.getJid())) continue;

            // if participant is already added to group chat
            if (participantsMap.containsKey(participant.getJid())) continue;

            participantsMap.put(participant.getJid(), participant.getName(showContactName, serviceJid, fullJid));
        }
    }

    public void setPhoneLookupKey(String phoneLookupKey) {
        this.phoneLookupKey = phoneLookupKey;
    }

    public void setPhoneLookupUri(String phoneLookupUri) {
        this.phoneLookupUri = phoneLookupUri;
    }

    /**
     * Stores the caller's map itself, so later changes to it show up here.
     */
    public void setRosterJids(HashMap<String, String> rosterJids) {
        this.rosterJids = rosterJids;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Null is stored as "", so getName's concatenation never prints "null".
     */
    public void setSurname(String surname) {
        if (TextUtils.isEmpty(surname)) {
            this.surname = "";
        } else {
            this.surname = surname;
        }
    }

    public void setQuaderaDisplayPhoneNumber(String quaderaDisplayPhoneNumber) {
        this.quaderaDisplayPhoneNumber = quaderaDisplayPhoneNumber;
    }

    public void setQuaderaPhoneNumberNormalized(String quaderaPhoneNumberNormalized) {
        this.quaderaPhoneNumberNormalized = quaderaPhoneNumberNormalized;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Writes the same field as setTimeStamp; the constructors call this with "" to start the vCard
     * timestamp empty.
     */
    public void setVCardTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Builds a multi-line dump for logs. Each section is printed only when its collection is
     * non-empty.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("\n");
        result.append(String.format("name: %s | JID: %s | Owner JID: %s | Lookup key: %s | Phone normalized: %s | Phone display: %s\n",
                getName(), getJid(), getOwnerJid(), getPhoneLookupKey(), getQuaderaPhoneNumberNormalized(), getQuaderaDisplayPhoneNumber()));
        result.append(String.format("groupContact = %b | hasPhoneNumber = %b | notifications = %b | active = %b | isHidden = %b | isBlocked = %b\n",
                isGroupContact(), isHasPhoneNumber(), isNotifications(), isActive(), isHidden(), isBlocked()));
        result.append(String.format("phoneLookupUri = %s | imageLink = %s | avatarBackgroundColor = %s | sortOrder = %d, timeStamp = %s\n",
                getPhoneLookupUri(), getImageLink(), getAvatarBackgroundHtmlColor(), getSortOrder(), getTimeStamp()));
        result.append("\n");
        if (getPhoneNumbers() != null && getPhoneNumbers().size() > 0) {
            result.append("PHONE NUMBERS NORMALIZED\n");
            for (String phoneNumber : getPhoneNumbers()) {
                result.append(String.format("%s\n", phoneNumber));
            }
            result.append("\n");
        }
        if (getRosterJids() != null && getRosterJids().size() > 0) {
            result.append("ROSTER JIDs\n");
            for (String participantJid : getRosterJids().keySet()) {
                result.append(String.format("%s | %s\n", participantJid, getRosterJids().get(participantJid)));
            }
            result.append("\n");
        }
        if (getContactDetailsPhoneNumbers() != null && getContactDetailsPhoneNumbers().size() > 0) {
            result.append("CONTACT DETAILS PHONE NUMBERS\n");
            for (ContactDetail contactDetailsPhone : getContactDetailsPhoneNumbers()) {
                if (contactDetailsPhone == null) continue;
                result.append(String.format("%s | %s\n", contactDetailsPhone.getHeader(), contactDetailsPhone.getLink()));
            }
            result.append("\n");
        }
        if (getContactDetailsEmails() != null && getContactDetailsEmails().size() > 0) {
            result.append("CONTACT DETAILS EMAILS\n");
            for (ContactDetail contactDetailsEmail : getContactDetailsEmails()) {
                if (contactDetailsEmail == null) continue;
                result.append(String.format("%s | %s\n", contactDetailsEmail.getHeader(), contactDetailsEmail.getLink()));
            }
            result.append("\n");
        }
        // getParticipants rebuilds the list on each call, and each participant is printed with
        // contact names enabled, whatever the permission state.
        if (getParticipants() != null && getParticipants().size() > 0) {
            result.append("PARTICIPANTS\n");
            String serviceJid = SettingsPrefs.getServiceJid();
            String fullJid = SettingsPrefs.getFullJid();
            for (Contact participant : getParticipants()) {
                if (participant == null) continue;
                result.append(String.format("%s | %s\n", participant.getName(true, serviceJid, fullJid), participant.getJid()));
            }
            result.append("\n");
        }

        return result.toString();
    }

    /**
     * Clears both maps and copies the new roles into rosterJids, then passes rosterJids itself
     * into addParticipants. Afterwards rosterJids is that same map object, and the participant map
     * holds only the entries rebuilt from these roles.
     */
    public synchronized void updateParticipants(Context context, HashMap<String, String> participantsJidsRole, HashMap<String, String> participantsJidsNames) {
        createParticipantsIfNull();
        rosterJids.clear();
        participantsMap.clear();
        rosterJids.putAll(participantsJidsRole);
        addParticipants(context, rosterJids, participantsJidsNames);
    }

}
