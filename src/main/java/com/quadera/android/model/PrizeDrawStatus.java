/*
 * Tracks prize-draw state: one not-seen prize described by type, value and currency strings, a
 * list of the user's prizes, a map of friends who won keyed by user id, two flags and a
 * confirmation time. Getters hand out the collections themselves, so callers and the add methods
 * all work on the same live instances.
 */
package com.quadera.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PrizeDrawStatus implements Serializable {

    private static final long serialVersionUID = 3273931376253194189L;
    private String notSeenCurrency = "";
    private String notSeenType = "";
    private String notSeenValue = "";
    /**
     * Serializing this object also serializes each MyPrize in the list, so those objects must be
     * serializable for it to succeed.
     */
    private List<MyPrize> myPrizesIdList = new LinkedList<MyPrize>();
    private HashMap<String, String> myFriendsWon = new HashMap<String, String>();
    private String friendsWonPoints = "";
    private boolean friendsNotSeen = false;
    private boolean seenButNotSent = false;
    private long lastConfirmedTime = 0;

    public PrizeDrawStatus() {

    }

    /**
     * Goes through the getter, so a map installed by setMyFriendsWon is used; an idUser already
     * present has its date overwritten rather than duplicated.
     */
    public void addMyFriendsWon(String idUser, String date) {
        getMyFriendsWon().put(idUser, date);
    }

    /**
     * Appends to the end of whichever list is current; the same prize can be added more than once.
     */
    public void addMyPrize(MyPrize prize) {
        getMyPrizes().add(prize);
    }

    public boolean getFriendsNotSeen() {
        return friendsNotSeen;
    }

    public String getFriendsWonPoints() {
        return friendsWonPoints;
    }

    public long getLastConfirmedTime() {
        return lastConfirmedTime;
    }

    public HashMap<String, String> getMyFriendsWon() {
        return myFriendsWon;
    }

    public List<MyPrize> getMyPrizes() {
        return myPrizesIdList;
    }

    public String getNotSeenCurrency() {
        return notSeenCurrency;
    }

    public String getNotSeenType() {
        return notSeenType;
    }

    public String getNotSeenValue() {
        return notSeenValue;
    }

    public boolean isSeenButNotSent() {
        return seenButNotSent;
    }

    public void setFriendsNotSeen(boolean friendsNotSeen) {
        this.friendsNotSeen = friendsNotSeen;
    }

    public void setFriendsWonPoints(String friendsWonPoints) {
        this.friendsWonPoints = friendsWonPoints;
    }

    public void setLastConfirmedTime(long lastConfirmedTime) {
        this.lastConfirmedTime = lastConfirmedTime;
    }

    public void setMyFriendsWon(HashMap<String, String> myFriendsWon) {
        this.myFriendsWon = myFriendsWon;
    }

    public void setMyPrizes(List<MyPrize> myPrizesIdList) {
        this.myPrizesIdList = myPrizesIdList;
    }

    /**
     * Writes all three not-seen fields at once, each stored as given without parsing; the separate
     * setters can still change them one at a time.
     */
    public void setNotSeen(String type, String value, String currency) {
        setNotSeenCurrency(currency);
        setNotSeenType(type);
        setNotSeenValue(value);
    }

    public void setNotSeenCurrency(String notSeenCurrency) {
        this.notSeenCurrency = notSeenCurrency;
    }

    public void setNotSeenType(String notSeenType) {
        this.notSeenType = notSeenType;
    }

    public void setNotSeenValue(String notSeenValue) {
        this.notSeenValue = notSeenValue;
    }

    public void setSeenButNotSent(boolean seenButNotSent) {
        this.seenButNotSent = seenButNotSent;
    }

}
