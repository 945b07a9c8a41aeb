package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoState;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;

/**
 * Stand-in for the ad SDK's native video callbacks, spelled as the debug screen implements them.
 */
public interface APAdNativeVideoViewListener {

    void onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView view);

    void onAPAdNativeVideoViewDidChangeState(APAdNativeVideoView view, APAdNativeVideoState state);
}
