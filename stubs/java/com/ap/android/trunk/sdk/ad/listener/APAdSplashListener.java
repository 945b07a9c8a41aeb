package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Stand-in for the ad SDK's splash callbacks, spelled as the debug screen implements them.
 */
public interface APAdSplashListener {

    void onAPAdSplashLoadSuccess(APAdSplash ad);

    void onAPAdSplashLoadFail(APAdSplash ad, APAdError error);

    void onAPAdSplashRenderSuccess(APAdSplash ad);

    void onAPAdSplashPresentSuccess(APAdSplash ad);

    void onAPAdSplashPresentTimeLeft(long timeLeft);

    void onAPAdSplashPresentFail(APAdSplash ad, APAdError error);

    void onAPAdSplashClick(APAdSplash ad);

    void onAPAdSplashDismiss(APAdSplash ad);

    /**
     * APAdSplash here never calls this, the two landing callbacks or
     * onAPAdSplashDidAssembleViewFail.
     */
    void onAPAdSplashApplicationWillEnterBackground(APAdSplash ad);

    void onAPAdSplashDidPresentLanding(APAdSplash ad);

    void onAPAdSplashDidDismissLanding(APAdSplash ad);

    void onAPAdSplashDidAssembleViewFail(APAdSplash ad, APAdError error);
}
