package com.ap.android.trunk.sdk.ad.splash;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.core.others.APAdError;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's splash ad: loads a known slot, puts a placeholder in the container, counts
 * down its "duration_ms" (3000 unless the slot says) a second at a time, then dismisses.
 */
public class APAdSplash {

    private final String adId;
    private final APAdSplashListener listener;

    public APAdSplash(String adId, APAdSplashListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public void loadAndPresentWithViewContainer(final ViewGroup container) {
        AdService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The slot comes from the fetched config's splash entries, not from the ad
                // network, so an unlisted id fails before anything is added to the container.
                JSONObject slot = AdService.findSlot("splash", adId);
                if (slot == null) {
                    listener.onAPAdSplashLoadFail(APAdSplash.this, AdService.unknownAdId("splash", adId));
                    return;
                }
                listener.onAPAdSplashLoadSuccess(APAdSplash.this);
                if (container == null) {
                    listener.onAPAdSplashPresentFail(APAdSplash.this, new APAdError(40001, "no container"));
                    return;
                }
                TextView view = AdService.placeholder(container.getContext(), slot, Color.parseColor("#6A1B9A"));
                view.setMinHeight(400);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAPAdSplashClick(APAdSplash.this);
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                listener.onAPAdSplashRenderSuccess(APAdSplash.this);
                listener.onAPAdSplashPresentSuccess(APAdSplash.this);
                tick(container, view, slot.optLong("duration_ms", 3000));
            }
        });
    }

    private void tick(final ViewGroup container, final View view, final long left) {
        if (view.getParent() != container) return; // taken off by a new load
        if (left <= 0) {
            // Dismiss only tells the listener; the placeholder stays in the container until
            // someone removes it.
            listener.onAPAdSplashDismiss(this);
            return;
        }
        listener.onAPAdSplashPresentTimeLeft(left);
        AdService.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(container, view, left - 1000);
            }
        }, 1000);
    }
}
