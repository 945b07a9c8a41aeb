package com.ap.android.trunk.sdk.ad.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.core.others.APAdError;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's reward video: loads a known slot; presenting shows a dialog with a
 * placeholder that "plays" for the slot's "duration_ms" (1000 unless the slot says) and a close button.
 */
public class APAdRewardVideo {

    private final String adId;
    private final APAdRewardVideoListener listener;
    private JSONObject slot;

    public APAdRewardVideo(String adId, APAdRewardVideoListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public void load() {
        AdService.load("incentivized", adId, found -> {
            slot = found;
            listener.onAPAdRewardVideoLoadSuccess(this);
        }, error -> {
            slot = null;
            listener.onAPAdRewardVideoLoadFail(this, error);
        });
    }

    public boolean isReady() {
        return slot != null;
    }

    public void presentWithViewContainer(Activity activity) {
        if (slot == null || activity == null || activity.isFinishing()) {
            listener.onAPAdRewardVideoPresentFail(this, new APAdError(40002, "ad not loaded"));
            return;
        }
        final long duration = slot.optLong("duration_ms", 1000);
        final Dialog dialog = AdService.showAdDialog(activity, slot, Color.parseColor("#EF6C00"),
                () -> listener.onAPAdRewardVideoClick(this), () -> listener.onAPAdRewardVideoDismiss(this));
        slot = null; // one show per load
        listener.onAPAdRewardVideoPresentSuccess(this);
        AdService.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing plays: completion is just a delayed check, so closing the dialog before
                // duration_ms passes means no completion callback.
                if (dialog.isShowing()) listener.onAPAdRewardVideoDidPlayComplete(APAdRewardVideo.this);
            }
        }, duration);
    }
}
