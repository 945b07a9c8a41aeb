package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Stand-in for the ad SDK's native ad callbacks, spelled as the debug screen implements them.
 */
public interface APAdNativeListener {

    void onAPAdNativePresentSuccess(APAdNative ad);

    void onApAdNativeApplicationWillEnterBackground(APAdNative ad);

    void onApAdNativeDidLoadSuccess(APAdNative ad);

    void onApAdNativeDidLoadFail(APAdNative ad, APAdError error);

    void onApAdNativeDidClick(APAdNative ad);

    void onApAdNativeDidPresentLanding(APAdNative ad);

    void onApAdNativeDidDismissLanding(APAdNative ad);
}
