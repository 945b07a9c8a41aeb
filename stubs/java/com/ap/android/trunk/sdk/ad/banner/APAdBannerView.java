package com.ap.android.trunk.sdk.ad.banner;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdBannerViewListener;
import com.ap.android.trunk.sdk.core.APCore;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's banner view: loads a known slot and shows a placeholder inside itself, as high
 * as the accepted image height.
 */
public class APAdBannerView extends FrameLayout {

    private final String adId;
    private final APAdBannerViewListener listener;
    private int acceptedHeight = 90;
    private boolean destroyed;

    public APAdBannerView(String adId, APAdBannerSize size, APAdBannerViewListener listener) {
        super(APCore.getContext());
        this.adId = adId;
        this.listener = listener;
    }

    public void setImageAcceptedSize(int width, int height) {
        acceptedHeight = height;
    }

    public void setRefreshTimer(int seconds) {
        // the stand-in shows one placeholder and does not refresh it
    }

    public void load() {
        AdService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                // Slots come from the app's fetched config rather than from the ad network the SDK
                // asks, so an id missing from its banner entries fails with the unknown-id error.
                JSONObject slot = AdService.findSlot("banner", adId);
                if (slot == null) {
                    listener.onAPAdBannerViewLoadFail(APAdBannerView.this, AdService.unknownAdId("banner", adId));
                    return;
                }
                TextView ad = AdService.placeholder(getContext(), slot, Color.parseColor("#3949AB"));
                ad.setMinHeight(acceptedHeight);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAPAdBannerViewClick(APAdBannerView.this);
                    }
                });
                removeAllViews();
                addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listener.onAPAdBannerViewLoadSuccess(APAdBannerView.this);
                listener.onAPAdBannerViewPresentSuccess(APAdBannerView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
