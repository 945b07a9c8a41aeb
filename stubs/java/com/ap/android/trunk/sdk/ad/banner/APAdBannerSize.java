package com.ap.android.trunk.sdk.ad.banner;

/**
 * Stand-in for the ad SDK's banner sizes.
 */
public enum APAdBannerSize {
    APAdBannerSize728x90
}
