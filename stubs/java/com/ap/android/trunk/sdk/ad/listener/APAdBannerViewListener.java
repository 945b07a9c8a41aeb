package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Stand-in for the ad SDK's banner callbacks, spelled as the debug screen implements them.
 */
public interface APAdBannerViewListener {

    void onAPAdBannerViewLoadSuccess(APAdBannerView view);

    void onAPAdBannerViewClick(APAdBannerView view);

    void onAPAdBannerViewPresentSuccess(APAdBannerView view);

    void onAPAdBannerViewLoadFail(APAdBannerView view, APAdError error);
}
