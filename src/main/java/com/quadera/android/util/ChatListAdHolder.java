package com.quadera.android.util;

import com.quadera.android.AppConstants;
import com.quadera.android.model.ChatListAd;

import java.util.LinkedList;

public final class ChatListAdHolder {

    private static final int MAX_ADS = 5;

    public final LinkedList<ChatListAd> ads = new LinkedList<>();
    public ChatListAd pendingAd;
    public int showCount = 0;
    public boolean skipped = false;
    private final AppConstants.AdProvider provider;

    public ChatListAdHolder(AppConstants.AdProvider provider) {
        this.provider = provider;
    }

    public AppConstants.AdProvider getProvider() {
        return provider;
    }

    public boolean isBanned() {
        return provider == AppConstants.AdProvider.FACEBOOK
                && SettingsPrefs.getLongPref("facebook_ad_ban_featch_time") > System.currentTimeMillis();
    }

    public boolean canLoadAd() {
        return pendingAd == null && !isBanned() && ads.size() < MAX_ADS;
    }
}
