package com.ap.android.trunk.sdk.ad.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's native ad container: the frame a native ad is bound into.
 */
public class APAdNativeAdContainer extends FrameLayout {

    public APAdNativeAdContainer(Context context) {
        super(context);
    }
}
