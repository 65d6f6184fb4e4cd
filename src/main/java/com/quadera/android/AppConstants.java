/*
 * Holds app-wide fixed values: the default locale, a pattern for emoji-like characters, the media
 * cache flags for native ads, and enums for ad providers, chat item kinds and dialog kinds.
 * RequestKind imitates an enum with int constants and a values() method.
 */
package com.quadera.android;

import com.facebook.ads.NativeAd;

import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Pattern;

public final class AppConstants {
    public static final Locale defaultLocale = new Locale("en", "GB");
    /**
     * Each alternative is a character range. The last two use surrogate pairs, and Java's Pattern
     * reads them as ranges of supplementary code points, so each match is a single character.
     */
    public static final Pattern emojiPattern = Pattern.compile("[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\ud83c\udf00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]");
    /**
     * Single-element set holding NONE, for use wherever a MediaCacheFlag set is required.
     */
    public static final EnumSet<NativeAd.MediaCacheFlag> noAdTypes = EnumSet.of(NativeAd.MediaCacheFlag.NONE);

    public enum AdProvider {FLURRY, FACEBOOK, NONE}

    public enum ChatItemType {
        ITEM_TEXT, ITEM_INFO, ITEM_VIDEO, ITEM_AUDIO, ITEM_IMAGE, ITEM_LOCATION, ITEM_STICKER, ITEM_UNKNOWN
    }

    public enum DialogType {
        ERROR, ERROR_BACK, REMOVE_USER, CONFIRMATION_BACK, FIX_PLAY_SERVICES, SEND_SMS_CODE,
        CLOSE_GROUP, LEAVE_GROUP, DATA_WIPE, GROUP_DELETE_FOR_ME, BLOCK_CHANNEL,
        CONFIRM_FACEBOOK_DISCONNECT, PICK_NOTIFICATION_TONE, CONFIRM_SELECT_GIFT_VOUCHER_PRODUCT
    }

    public static final class RequestKind {
        public static final int progressDialog = 1;
        public static final int titleProgress = 2;
        public static final int kindThree = 3;
        public static final int backgroundTask = 4;
        private static final int[] allKinds = new int[]{progressDialog, titleProgress, kindThree, backgroundTask};

        protected RequestKind() {
            super();
        }

        public static int[] values() {
            // Returns a copy, so a caller that edits the result cannot change the shared allKinds
            // array.
            return allKinds.clone();
        }
    }
}
