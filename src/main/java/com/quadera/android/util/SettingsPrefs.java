package com.quadera.android.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadera.android.App;

public final class SettingsPrefs {

    /**
     * Gets an int preference.
     *
     * @param preferenceName the preference name
     * @param defaultValue   the default value
     * @return the int preference
     */
    public static int getIntPref(String preferenceName, int defaultValue) {
        // NotificationHelper reads the preview mode through here, with a default of 0.
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getInt(preferenceName, defaultValue);
    }

    /**
     * An unset key reads as 0.
     */
    public static long getLongPref(String preferenceName) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getLong(preferenceName, 0);
    }

    public static String getFullJid() {
        String jid = getStringPref("registration_jid", "");
        return jid + "@" + getStringPref("xmpp_domain", "messenger.example");
    }

    public static String getStringPref(String preferenceName, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(preferenceName, defaultValue);
    }

    /**
     * commit writes on the calling thread, and its success flag is returned. The other setters
     * work the same way.
     */
    public static boolean putLongPref(String preferenceName, long value) {
        final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        e.putLong(preferenceName, value);
        return e.commit();
    }

    /**
     * Every boolean getter below goes through here, so an unset key yields that getter's own
     * default.
     */
    public static boolean getBooleanPref(String preferenceName, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean(preferenceName, defaultValue);
    }

    /**
     * The Boolean is boxed from a primitive, so it is never null. An unset key means enabled.
     */
    public static Boolean getNotificationsEnabled() {
        return getBooleanPref("settings_notifi_notifications_key", true);
    }

    /**
     * Each resource name gets its own key, "invite_custom_text_" plus the name. An unset key gives
     * null.
     */
    public static String getInviteCustomText(String resource) {
        return getStringPref("invite_custom_text_" + resource, null);
    }

    public static boolean putIntPref(String preferenceName, int value) {
        final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        e.putInt(preferenceName, value);
        return e.commit();
    }

    public static boolean putStringPref(String preferenceName, String value) {
        final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        e.putString(preferenceName, value);
        return e.commit();
    }

    public static boolean putBooleanPref(String preferenceName, boolean value) {
        final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        e.putBoolean(preferenceName, value);
        return e.commit();
    }

    /**
     * Gets sound enabled.
     *
     * @return the sound enabled
     */
    public static Boolean getSoundEnabled() {
        // NotificationHelper checks this before choosing any sound.
        return getBooleanPref("settings_notifi_sound_key", true);
    }

    public static Boolean getChatPaneSoundsEnabled() {
        return getBooleanPref("settings_notifi_chat_pane_sounds_key", true);
    }

    /**
     * Gets notification tone.
     *
     * @return the notification tone
     */
    public static String getNotificationTone() {
        // The default is the string form of the built-in sound URI, which isExistingFile accepts
        // without a lookup.
        return getStringPref("settings_notifi_tone_key_new", NotificationHelper.getDefaultSoundUri().toString());
    }

    /**
     * Gets vibrate enabled.
     *
     * @return the vibrate enabled
     */
    public static Boolean getVibrateEnabled() {
        // Preference keys are case-sensitive, so the mixed-case key must match exactly wherever it
        // is written.
        return getBooleanPref("settings_notifi_VIBRATE_key", true);
    }

    public static Boolean getLightEnabled() {
        // NotificationHelper checks this before setting the notification light.
        return getBooleanPref("settings_notifi_light_key", true);
    }

    /**
     * Download defaults: photos on both networks, and video and audio on Wi-Fi only.
     */
    public static Boolean getAutoDownloadPhotoWifi() {
        return getBooleanPref("settings_media_photo_wifi_key", true);
    }

    public static Boolean getAutoDownloadPhotoMobile() {
        return getBooleanPref("settings_media_photo_mobile_key", true);
    }

    public static Boolean getAutoDownloadVideoWifi() {
        return getBooleanPref("settings_media_video_wifi_key", true);
    }

    public static Boolean getAutoDownloadVideoMobile() {
        return getBooleanPref("settings_media_video_mobile_key", false);
    }

    public static Boolean getAutoDownloadAudioWifi() {
        return getBooleanPref("settings_media_audio_wifi_key", true);
    }

    public static Boolean getAutoDownloadAudioMobile() {
        return getBooleanPref("settings_media_audio_mobile_key", false);
    }

    /**
     * Gets muc domain.
     *
     * @return the muc domain
     */
    public static String getMucDomain() {
        // Example: with no stored domain this gives "muc.messenger.example".
        return "muc." + getStringPref("xmpp_domain", "messenger.example");
    }

    public static String getServiceJid() {
        return "service@" + getStringPref("xmpp_domain", "messenger.example");
    }

    /**
     * Gets seen receipts enabled.
     *
     * @return the seen receipts enabled
     */
    public static Boolean getSeenReceiptsEnabled() {
        return getBooleanPref("settings_privacy_seen_key", true);
    }

    /**
     * Gets typing notifications enabled.
     *
     * @return the typing notifications enabled
     */
    public static Boolean getTypingNotificationsEnabled() {
        return getBooleanPref("settings_privacy_typing_key", true);
    }
}
