package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Stand-in for the ad SDK's reward video callbacks, spelled as the debug screen implements them.
 */
public interface APAdRewardVideoListener {

    void onAPAdRewardVideoLoadSuccess(APAdRewardVideo ad);

    void onAPAdRewardVideoLoadFail(APAdRewardVideo ad, APAdError error);

    void onAPAdRewardVideoPresentSuccess(APAdRewardVideo ad);

    void onAPAdRewardVideoPresentFail(APAdRewardVideo ad, APAdError error);

    void onAPAdRewardVideoClick(APAdRewardVideo ad);

    void onAPAdRewardVideoDismiss(APAdRewardVideo ad);

    void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo ad);
}
