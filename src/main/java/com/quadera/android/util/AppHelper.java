package com.quadera.android.util;

import com.localytics.android.Localytics;
import com.quadera.android.AppConstants.AdProvider;
import com.quadera.android.model.ChatListAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public final class AppHelper extends AdsManager {

    private static final int MAX_FAILURES = 3;
    private static final long FAILURE_BAN_MS = 30 * 1000L;

    private final LinkedList<ChatListAd> pendingAds = new LinkedList<ChatListAd>();
    private int adLayout = 1;
    private AdProvider adProvider;

    public AppHelper() {
        setAdLayout(Integer.valueOf(SettingsPrefs.getIntPref("current_ad_layout", 1)));
    }

    public AdProvider getAdProvider() {
        if (adProvider != null) {
            return adProvider;
        }
        return adLayout > 4 ? AdProvider.FLURRY : adLayout > 0 ? AdProvider.FACEBOOK : AdProvider.NONE;
    }

    public void setAdProvider(AdProvider provider) {
        adProvider = provider;
        orderHolders();
    }

    public void setAdLayout(Integer layout) {
        adLayout = layout != null ? layout.intValue() : 1;
        orderHolders();
    }

    public int getCurrentLayout() {
        return adLayout > 4 ? adLayout - 4 : adLayout;
    }

    public String getLayoutName(int layout) {
        return layout == 3 ? "circle" : layout == 4 ? "square" : "default";
    }

    public String getProviderName(AdProvider provider) {
        return provider == null ? "none" : provider.name().toLowerCase(Locale.ENGLISH);
    }

    private void orderHolders() {
        AdProvider first = getAdProvider();
        if (first == AdProvider.NONE) {
            holders.clear();
            return;
        }
        AdProvider second = first == AdProvider.FACEBOOK ? AdProvider.FLURRY : AdProvider.FACEBOOK;
        ChatListAdHolder firstHolder = getHolder(first);
        ChatListAdHolder secondHolder = getHolder(second);
        holders.clear();
        holders.add(firstHolder != null ? firstHolder : new ChatListAdHolder(first));
        holders.add(secondHolder != null ? secondHolder : new ChatListAdHolder(second));
    }

    private ChatListAdHolder getHolder(AdProvider provider) {
        for (ChatListAdHolder holder : holders) {
            if (holder.getProvider() == provider) {
                return holder;
            }
        }
        return null;
    }

    public void addPendingAd(ChatListAd ad) {
        pendingAds.add(ad);
        ChatListAdHolder holder = getHolder(ad.getAdProvider());
        if (holder != null) {
            holder.fetching = true;
        }
    }

    public int getListSize() {
        return pendingAds.size() + getReadyCount();
    }

    public boolean removeAd(ChatListAd ad) {
        Iterator<ChatListAd> iterator = pendingAds.iterator();
        while (iterator.hasNext()) {
            ChatListAd pending = iterator.next();
            if (pending.getFacebookAd() == ad.getFacebookAd() && pending.getFlurryAd() == ad.getFlurryAd()) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public void addReadyAd(ChatListAd ad) {
        ChatListAdHolder holder = getHolder(ad.getAdProvider());
        if (holder == null) {
            ad.destroyAd();
            return;
        }
        holder.ads.add(ad);
        holder.failures = 0;
    }

    public void finishFetching(AdProvider provider) {
        for (ChatListAdHolder holder : holders) {
            if (provider == null || holder.getProvider() == provider) {
                holder.fetching = false;
            }
        }
    }

    public void onFetchError(AdProvider provider) {
        finishFetching(provider);
    }

    public void markFailed(AdProvider provider) {
        ChatListAdHolder holder = getHolder(provider);
        if (holder != null && ++holder.failures >= MAX_FAILURES) {
            holder.bannedUntil = System.currentTimeMillis() + FAILURE_BAN_MS;
        }
    }

    public boolean shouldBan(AdProvider provider) {
        ChatListAdHolder holder = getHolder(provider);
        return holder != null && holder.failures >= MAX_FAILURES;
    }

    public ChatListAd getCurrentAd() {
        for (ChatListAdHolder holder : holders) {
            if (!holder.ads.isEmpty()) {
                return holder.ads.peek();
            }
        }
        return null;
    }

    public AdProvider getCurrentProvider() {
        ChatListAd ad = getCurrentAd();
        return ad != null ? ad.getAdProvider() : getAdProvider();
    }

    public void refresh() {
        for (ChatListAdHolder holder : holders) {
            Iterator<ChatListAd> iterator = holder.ads.iterator();
            while (iterator.hasNext()) {
                ChatListAd ad = iterator.next();
                if (ad.isExpired()) {
                    ad.destroyAd();
                    iterator.remove();
                }
            }
            if (!holder.isBanned() && holder.failures >= MAX_FAILURES) {
                holder.failures = 0;
            }
        }
    }

    public void trackImpression(AdProvider provider) {
        trackEvent("NativeAdImpression", provider);
    }

    public void trackClick(AdProvider provider) {
        trackEvent("NativeAdClicked", provider);
    }

    private void trackEvent(String event, AdProvider provider) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("provider", getProviderName(provider));
        attributes.put("currentLayout", getLayoutName(getCurrentLayout()));
        Localytics.tagEvent(event, attributes);
    }
}
