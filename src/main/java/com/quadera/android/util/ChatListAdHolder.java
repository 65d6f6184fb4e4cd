package com.quadera.android.util;

import com.quadera.android.AppConstants.AdProvider;
import com.quadera.android.model.ChatListAd;

import java.util.LinkedList;

public final class ChatListAdHolder {

    private static final int MAX_READY_ADS = 5;

    private final AdProvider provider;
    public final LinkedList<ChatListAd> ads = new LinkedList<ChatListAd>();
    public int showCount;
    public boolean skipped;
    boolean fetching;
    int failures;
    long bannedUntil;

    ChatListAdHolder(AdProvider provider) {
        this.provider = provider;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public boolean isBanned() {
        long until = provider == AdProvider.FACEBOOK ? Math.max(bannedUntil, SettingsPrefs.getLongPref("facebook_ad_ban_featch_time")) : bannedUntil;
        return System.currentTimeMillis() < until;
    }

    public boolean canLoadAd() {
        return !fetching && !isBanned() && ads.size() < MAX_READY_ADS;
    }
}
