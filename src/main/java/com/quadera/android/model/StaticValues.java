/*
 * Holds settings values as strings: three tier texts, multipliers and rates for the points rules,
 * two watermark texts, three url fields and a payments text, plus an Integer ad layout that starts
 * at 1. Seven of the strings also have an *Int getter that parses them on every call. Each returns
 * 0 for anything Integer.parseInt rejects, so a missing, malformed or genuine zero value all read
 * the same. Nothing is cached or validated when a value is set.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class StaticValues implements Serializable {

    /**
     * Fixed so serialized instances stay readable after compatible changes such as adding a field;
     * changing it breaks loading of earlier data.
     */
    private static final long serialVersionUID = 7614874327812600051L;

    private String firstTier = "";
    private String secondTier = "";
    private String thirdTier = "";
    private String growingNetwork = "";
    private String usingQuadera = "";
    private String stayingConnected = "";
    private String rollOver = "";
    private String amazonUrl = "";
    private String sortCode = "";
    private String accountNumber = "";
    private String paymentsText = "";
    private String friendsJoin = "";
    private String friendsWon = "";
    private String urlAboutQuadera = "";
    private String urlPastWinners = "";
    private String daysInUsageMultiplier = "";
    private String secondsPerPoint = "";
    private String appInstalledMultiplayer = "";
    /**
     * The only non-String field. Being a boxed Integer, it accepts null through setAdLayout, and
     * getAdLayout returns that null as is, which throws if a caller unboxes it to int.
     */
    private Integer adLayout = 1;

    public StaticValues() {

    }

    /**
     * Returns the accountNumber field; the getter and setter carry the Watermark name while the
     * field does not, so search for both when renaming.
     */
    public String getAccountNumberWatermark() {
        return accountNumber;
    }

    public Integer getAdLayout() {
        return adLayout;
    }

    public String getAmazonUrl() {
        return amazonUrl;
    }

    public String getAppInstalledMultiplayer() {
        return appInstalledMultiplayer;
    }

    /**
     * Parses on each call: "25" gives 25, while "2.5", " 3" with a leading space, or text outside
     * the int range give 0, because parseInt throws and the empty catch keeps the initial result.
     */
    public int getAppInstalledMultiplayerInt() {
        int result = 0;
        try {
            result = Integer.parseInt(appInstalledMultiplayer);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getDaysInUsageMultiplier() {
        return daysInUsageMultiplier;
    }

    /**
     * Same parse-or-zero pattern; a caller multiplying by this result gets 0 whenever the stored
     * text is malformed.
     */
    public int getDaysInUsageMultiplierInt() {
        int result = 0;
        try {
            result = Integer.parseInt(daysInUsageMultiplier);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getFirstTier() {
        return firstTier;
    }

    /**
     * Reads the friendsJoin field; the Multiplier suffix exists only in the accessor names.
     */
    public String getFriendsJoinMultiplier() {
        return friendsJoin;
    }

    public int getFriendsJoinMultiplierInt() {
        int result = 0;
        try {
            result = Integer.parseInt(friendsJoin);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getFriendsWonMultiplier() {
        return friendsWon;
    }

    public int getFriendsWonMultiplierInt() {
        int result = 0;
        try {
            result = Integer.parseInt(friendsWon);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getGrowingNetwork() {
        return growingNetwork;
    }

    public String getPaymentsText() {
        return paymentsText;
    }

    /**
     * Reads the rollOver field under a different accessor name; no numeric form is provided for
     * it.
     */
    public String getRollOverTickets() {
        return rollOver;
    }

    public String getSecondTier() {
        return secondTier;
    }

    public String getSecondsPerPoint() {
        return secondsPerPoint;
    }

    /**
     * Returns 0 on unparsable text, so a caller dividing by this value must guard against that
     * zero first.
     */
    public int getSecondsPerPointInt() {
        int result = 0;
        try {
            result = Integer.parseInt(secondsPerPoint);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getSortCodeWatermark() {
        return sortCode;
    }

    public String getStayingConnected() {
        return stayingConnected;
    }

    /**
     * getStayingConnected still returns the raw text, which can differ from this value when the
     * text is not a plain integer.
     */
    public int getStayingConnectedInt() {
        int result = 0;
        try {
            result = Integer.parseInt(stayingConnected);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getThirdTier() {
        return thirdTier;
    }

    public String getUrlAboutQuadera() {
        return urlAboutQuadera;
    }

    public String getUrlPastWinners() {
        return urlPastWinners;
    }

    public String getUsingQuadera() {
        return usingQuadera;
    }

    /**
     * Parses usingQuadera the same way; a stored "007" reads as 7 here but stays "007" through
     * getUsingQuadera.
     */
    public int getUsingQuaderaInt() {
        int result = 0;
        try {
            result = Integer.parseInt(usingQuadera);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public void setAccountNumberWatermark(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAdLayout(Integer adLayout) {
        this.adLayout = adLayout;
    }

    public void setAmazonUrl(String amazonUrl) {
        this.amazonUrl = amazonUrl;
    }

    public void setAppInstalledMultiplayer(String appInstalledMultiplayer) {
        this.appInstalledMultiplayer = appInstalledMultiplayer;
    }

    public void setDaysInUsageMultiplier(String daysInUsageMultiplier) {
        this.daysInUsageMultiplier = daysInUsageMultiplier;
    }

    public void setFirstTier(String firstTier) {
        this.firstTier = firstTier;
    }

    public void setFriendsJoinMultiplier(String friendsJoin) {
        this.friendsJoin = friendsJoin;
    }

    public void setFriendsWonMultiplier(String friendsWon) {
        this.friendsWon = friendsWon;
    }

    public void setGrowingNetwork(String growingNetwork) {
        this.growingNetwork = growingNetwork;
    }

    public void setPaymentsText(String paymentsText) {
        this.paymentsText = paymentsText;
    }

    public void setRollOverTickets(String rollOver) {
        this.rollOver = rollOver;
    }

    public void setSecondTier(String secondTier) {
        this.secondTier = secondTier;
    }

    public void setSecondsPerPoint(String secondsPerPoint) {
        this.secondsPerPoint = secondsPerPoint;
    }

    public void setSortCodeWatermark(String sortCode) {
        this.sortCode = sortCode;
    }

    public void setStayingConnected(String stayingConnected) {
        this.stayingConnected = stayingConnected;
    }

    public void setThirdTier(String thirdTier) {
        this.thirdTier = thirdTier;
    }

    public void setUrlAboutQuadera(String urlAboutQuadera) {
        this.urlAboutQuadera = urlAboutQuadera;
    }

    public void setUrlPastWinners(String urlPastWinners) {
        this.urlPastWinners = urlPastWinners;
    }

    public void setUsingQuadera(String usingQuadera) {
        this.usingQuadera = usingQuadera;
    }

}
