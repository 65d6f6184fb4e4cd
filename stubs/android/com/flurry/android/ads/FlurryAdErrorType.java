// Stand-in for Flurry Ads 6.x FlurryAdErrorType.
package com.flurry.android.ads;

public enum FlurryAdErrorType {FETCH, RENDER, CLICK}
