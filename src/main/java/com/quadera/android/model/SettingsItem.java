/*
 * Describes one row of a settings list: an ItemType choosing how it is shown, a main and a
 * secondary text, an optional Drawable and an integer id. Each constructor fills only what it
 * takes, leaving both texts as empty strings, id at -1 and img null otherwise. Texts therefore
 * stay non-null unless a caller passes null to a constructor or setter.
 */
package com.quadera.android.model;

import android.graphics.drawable.Drawable;

public class SettingsItem {
    private ItemType itemType = ItemType.ITEM_EMPTY;
    /**
     * -1 marks that no id was given; only the two constructors taking idSelected and setId change
     * it.
     */
    private int id = -1;
    private String textMain;
    private String textSecondary;
    /**
     * Set only by the two constructors that take a Drawable or by setImg; stays null otherwise.
     */
    private Drawable img;

    public SettingsItem(ItemType itemType) {
        this.itemType = itemType;
        this.textMain = "";
        this.textSecondary = "";
    }

    public SettingsItem(ItemType itemType, Drawable img) {
        this.itemType = itemType;
        this.textMain = "";
        this.textSecondary = "";
        this.img = img;
    }

    public SettingsItem(ItemType itemType, String text) {
        this.itemType = itemType;
        this.textMain = text;
        this.textSecondary = "";
    }

    public SettingsItem(ItemType itemType, String text, int idSelected) {
        this.itemType = itemType;
        this.textMain = text;
        this.textSecondary = "";
        this.id = idSelected;
    }

    public SettingsItem(ItemType itemType, String text, int idSelected,
                        Drawable img) {
        this.itemType = itemType;
        this.textMain = text;
        this.textSecondary = "";
        this.id = idSelected;
        this.img = img;
    }

    public SettingsItem(ItemType itemType, String textMain, String textSecondary) {
        this.itemType = itemType;
        this.textMain = textMain;
        this.textSecondary = textSecondary;
    }

    /**
     * Maps 0 to 9 onto the constants in their declaration order, e.g. 7 gives ITEM_MEMBERS. Any
     * other index, negative or 10 and above, falls back to ITEM_EMPTY instead of throwing as
     * ItemType.values()[index] would. Adding or reordering constants requires updating this switch
     * to match.
     */
    public static ItemType getItemTypeFromOrdinal(int index) {
        ItemType type;
        switch (index) {
            case 0:
                type = ItemType.ITEM_TITLE;
                break;
            case 1:
                type = ItemType.ITEM_EDITTEXT;
                break;
            case 2:
                type = ItemType.ITEM_CHECKBOX;
                break;
            case 3:
                type = ItemType.ITEM_BUTTON;
                break;
            case 4:
                type = ItemType.ITEM_IMAGE;
                break;
            case 5:
                type = ItemType.ITEM_EMPTY;
                break;
            case 6:
                type = ItemType.ITEM_SELECTOR;
                break;
            case 7:
                type = ItemType.ITEM_MEMBERS;
                break;
            case 8:
                type = ItemType.ITEM_TITLE_BUTTON;
                break;
            case 9:
                type = ItemType.ITEM_BUTTON_BLUE;
                break;
            default:
                type = ItemType.ITEM_EMPTY;
                break;
        }
        return type;
    }

    public int getId() {
        return id;
    }

    public Drawable getImg() {
        return img;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getTextMain() {
        return textMain;
    }

    public String getTextSecondary() {
        return textSecondary;
    }

    public void setId(int idSelected) {
        this.id = idSelected;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }

    public void setItemType(ItemType type) {
        this.itemType = type;
    }

    public void setTextMain(String text) {
        this.textMain = text;
    }

    public void setTextSecondary(String textSecondary) {
        this.textSecondary = textSecondary;
    }

    /**
     * getItemTypeFromOrdinal relies on this declaration order, so a new constant should be
     * appended here and given a matching case there.
     */
    public enum ItemType {
        ITEM_TITLE, ITEM_EDITTEXT, ITEM_CHECKBOX, ITEM_BUTTON, ITEM_IMAGE, ITEM_EMPTY, ITEM_SELECTOR, ITEM_MEMBERS, ITEM_TITLE_BUTTON, ITEM_BUTTON_BLUE,
    }
}
