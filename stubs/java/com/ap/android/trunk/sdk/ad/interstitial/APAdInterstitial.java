package com.ap.android.trunk.sdk.ad.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.core.others.APAdError;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's interstitial ad: loads a known slot; presenting shows a dialog with a
 * placeholder and a close button.
 */
public class APAdInterstitial {

    private final String adId;
    private final APAdInterstitialListener listener;
    private JSONObject slot;

    public APAdInterstitial(String adId, APAdInterstitialListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public void load() {
        // Looks the id up among the fetched config's interstitial slots instead of requesting an
        // ad over the network, so an unlisted id fails with code 40401.
        AdService.load("interstitial", adId, found -> {
            slot = found;
            listener.onApAdInterstitialLoadSuccess(this);
        }, error -> {
            slot = null;
            listener.onApAdInterstitialLoadFail(this, error);
        });
    }

    public void presentWithActivity(Activity activity) {
        if (slot == null || activity == null || activity.isFinishing()) {
            listener.onApAdInterstitialPresentFail(this, new APAdError(40002, "ad not loaded"));
            return;
        }
        AdService.showAdDialog(activity, slot, Color.parseColor("#00897B"),
                () -> listener.onApAdInterstitialClick(this), () -> listener.onAPAdInterstitialDismiss(this));
        slot = null; // one show per load
        listener.onApAdInterstitialPresentSuccess(this);
    }
}
