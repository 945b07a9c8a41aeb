package com.ap.android.trunk.sdk.ad.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        AdService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                slot = AdService.findSlot("incentivized", adId);
                if (slot == null) {
                    listener.onAPAdRewardVideoLoadFail(APAdRewardVideo.this, AdService.unknownAdId("incentivized", adId));
                } else {
                    listener.onAPAdRewardVideoLoadSuccess(APAdRewardVideo.this);
                }
            }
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
        final Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView ad = AdService.placeholder(activity, slot, Color.parseColor("#EF6C00"));
        ad.setMinHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAPAdRewardVideoClick(APAdRewardVideo.this);
            }
        });
        Button close = new Button(activity);
        close.setText("关闭广告");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        box.addView(ad);
        box.addView(close);
        dialog.setContentView(box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAPAdRewardVideoDismiss(APAdRewardVideo.this);
            }
        });
        final long duration = slot.optLong("duration_ms", 1000);
        slot = null; // one show per load
        dialog.show();
        listener.onAPAdRewardVideoPresentSuccess(this);
        AdService.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) listener.onAPAdRewardVideoDidPlayComplete(APAdRewardVideo.this);
            }
        }, duration);
    }
}
