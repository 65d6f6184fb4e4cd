/*
 * Describes either an emoticon set, backed by an int array of emoticons and an int image resource,
 * or a sticker set, backed by an array of sticker strings with a small image string, name, price
 * and type. Which kind an instance is follows from which array is set. isEoticons tests the
 * emoticons array, while getCountItems tests the sticker list first.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class StickersSet implements Serializable {

    private static final long serialVersionUID = -8500059910151849505L;

    public enum StickerType {
        Free, NotFree, Downloaded, NotDownloaded
    }

    /**
     * Package-private, so classes in this package can change these fields without going through
     * the setters.
     */
    StickerType type;
    int idSticker;
    String name;
    String smallImage;
    int smallImageResource;
    String price;
    String[] listStickers;
    int[] emoticons;

    /**
     * Emoticon form: leaves listStickers null, so getCountItems uses emoticons.length.
     */
    public StickersSet(int smallImageResource, int[] emoticons) {
        this.smallImageResource = smallImageResource;
        this.emoticons = emoticons;
    }

    public StickersSet(StickerType type, String smallImage, String name,
                       String price, String[] listStickers) {
        this.type = type;
        this.smallImage = smallImage;
        this.name = name;
        this.price = price;
        this.listStickers = listStickers;
    }

    /**
     * Leaves type and price null; the two-argument constructor delegates here with an empty name.
     */
    public StickersSet(String smallImage, String name, String[] listStickers) {
        this.name = name;
        this.smallImage = smallImage;
        this.listStickers = listStickers;
    }

    public StickersSet(String smallImage, String[] listStickers) {
        this(smallImage, "", listStickers);
    }

    /**
     * Uses the sticker list length when it is set, otherwise the emoticons length; a set built
     * with 12 sticker strings reports 12 even if emoticons is assigned later.
     */
    public int getCountItems() {
        return listStickers != null ? this.listStickers.length
                : this.emoticons.length;
    }

    public int[] getEmoticons() {
        return emoticons;
    }

    public int getIdSticker() {
        return this.idSticker;
    }

    public String[] getListStickers() {
        return listStickers;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public int getSmallImageResource() {
        return smallImageResource;
    }

    public StickerType getType() {
        return type;
    }

    public boolean isEoticons() {
        return emoticons != null;
    }

    public void setEmoticons(int[] emoticons) {
        this.emoticons = emoticons;
    }

    public void setIdSticker(int idSticker) {
        this.idSticker = idSticker;
    }

    public void setListStickers(String[] listStickers) {
        this.listStickers = listStickers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public void setSmallImageResource(int smallImageResource) {
        this.smallImageResource = smallImageResource;
    }

    public void setType(StickerType type) {
        this.type = type;
    }

}
