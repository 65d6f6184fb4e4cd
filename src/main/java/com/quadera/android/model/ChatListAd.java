package com.quadera.android.model;

import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.quadera.android.AppConstants;

public final class ChatListAd {

    private static final long FACEBOOK_AD_LIFETIME = 60 * 60 * 1000L;

    private final NativeAd facebookAd;
    private final FlurryAdNative flurryAd;
    private final long createdAt = System.currentTimeMillis();

    public ChatListAd(NativeAd facebookAd) {
        this.facebookAd = facebookAd;
        this.flurryAd = null;
    }

    public ChatListAd(FlurryAdNative flurryAd) {
        this.facebookAd = null;
        this.flurryAd = flurryAd;
    }

    public AppConstants.AdProvider getAdProvider() {
        return facebookAd != null ? AppConstants.AdProvider.FACEBOOK : AppConstants.AdProvider.FLURRY;
    }

    public NativeAd getFacebookAd() {
        return facebookAd;
    }

    public FlurryAdNative getFlurryAd() {
        return flurryAd;
    }

    public boolean isReady() {
        return facebookAd != null ? facebookAd.isAdLoaded() : flurryAd.isReady();
    }

    public boolean isExpired() {
        return facebookAd != null ? System.currentTimeMillis() - createdAt > FACEBOOK_AD_LIFETIME : flurryAd.isExpired();
    }

    public void destroyAd() {
        if (facebookAd != null) {
            facebookAd.destroy();
        } else {
            flurryAd.destroy();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatListAd)) {
            return false;
        }
        ChatListAd other = (ChatListAd) o;
        return facebookAd != null ? facebookAd == other.facebookAd : flurryAd == other.flurryAd;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(facebookAd != null ? facebookAd : flurryAd);
    }
}
