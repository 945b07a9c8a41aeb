package com.ap.android.trunk.sdk.ad.nativ;

import android.view.View;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.core.APCore;

import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad: loads a known slot and hands out its title, description, image
 * urls ("icon", "screenshot", absent unless the slot has them) and, for a slot with "video": true, a
 * video view.
 */
public class APAdNative {

    private final String adId;
    private final APAdNativeListener listener;
    private JSONObject slot;
    private APAdNativeVideoView videoView;

    public APAdNative(String adId, APAdNativeListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public void load() {
        AdService.load("native", adId, found -> {
            slot = found;
            listener.onApAdNativeDidLoadSuccess(this);
        }, error -> {
            slot = null;
            listener.onApAdNativeDidLoadFail(this, error);
        });
    }

    public APAdNativeVideoView getAPAdVideo() {
        // No video is played; for a slot marked video this returns one cached placeholder view
        // whose play lasts the slot's duration_ms, 3000 when absent.
        if (slot == null || !slot.optBoolean("video")) return null;
        if (videoView == null) {
            videoView = new APAdNativeVideoView(APCore.getContext(), getAPAdTitle(), slot.optLong("duration_ms", 3000));
        }
        return videoView;
    }

    public String getAPAdTitle() {
        return slot == null ? null : slot.optString("title", null);
    }

    public String getAPAdDescription() {
        return slot == null ? null : slot.optString("desc", null);
    }

    public String getAPAdIconUrl() {
        return slot == null ? null : slot.optString("icon", null);
    }

    public String getAPAdScreenshotUrl() {
        return slot == null ? null : slot.optString("screenshot", null);
    }

    /**
     * The container is not used: only the click views get listeners, and present success is posted
     * to the main thread whether or not anything is on screen.
     */
    public void bindAdToView(APAdNativeAdContainer container, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onApAdNativeDidClick(APAdNative.this);
                }
            });
        }
        AdService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAPAdNativePresentSuccess(APAdNative.this);
            }
        });
    }
}
