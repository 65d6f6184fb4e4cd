/*
 * Describes one row of a ticket list: a header, details or social item with a title, a value kept
 * as text, an optional info header and a social-active flag.
 */
package com.quadera.android.model;

public class TicketMyItem {
    public enum ItemType {
        ITEM_HEADER, ITEM_DETAILS, ITEM_SOCIAL
    }

    /**
     * Package-private and false unless a count constructor or setActiveSocial sets it.
     */
    boolean isActiveSocial;
    private ItemType itemType;
    private String infoHeader;
    private String title;
    private String value;

    /**
     * The int value is stored as text, so 42 becomes "42".
     */
    public TicketMyItem(ItemType itemType, String title, int value) {
        this.itemType = itemType;
        this.title = title;
        this.value = String.valueOf(value);
    }

    /**
     * count > 0 decides the flag: 3 makes the row active, while 0 or any negative count leaves it
     * inactive.
     */
    public TicketMyItem(ItemType itemType, String title, int value, int count) {
        this.itemType = itemType;
        this.title = title;
        this.value = String.valueOf(value);
        this.isActiveSocial = count > 0;
    }

    /**
     * The only constructor that sets infoHeader; every other one leaves it null.
     */
    public TicketMyItem(ItemType itemType, String title, int value,
                        String secondText) {
        this.itemType = itemType;
        this.title = title;
        this.value = String.valueOf(value);
        this.infoHeader = secondText;
    }

    /**
     * Stores the string as given, so unlike the int constructors it can hold non-numeric text.
     */
    public TicketMyItem(ItemType itemType, String title, String value) {
        this.itemType = itemType;
        this.title = title;
        this.value = value;
    }

    public TicketMyItem(ItemType itemType, String title, String value, int count) {
        this.itemType = itemType;
        this.title = title;
        this.value = value;
        this.isActiveSocial = count > 0;
    }

    public String getInfoHeader() {
        return infoHeader;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isActiveSocial() {
        return isActiveSocial;
    }

    public void setActiveSocial(boolean isActiveSocial) {
        this.isActiveSocial = isActiveSocial;
    }

    public void setInfoHeader(String infoHeader) {
        this.infoHeader = infoHeader;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
