package com.ap.android.trunk.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        AdService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                slot = AdService.findSlot("interstitial", adId);
                if (slot == null) {
                    listener.onApAdInterstitialLoadFail(APAdInterstitial.this, AdService.unknownAdId("interstitial", adId));
                } else {
                    listener.onApAdInterstitialLoadSuccess(APAdInterstitial.this);
                }
            }
        });
    }

    public void presentWithActivity(Activity activity) {
        if (slot == null || activity == null || activity.isFinishing()) {
            listener.onApAdInterstitialPresentFail(this, new APAdError(40002, "ad not loaded"));
            return;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView ad = AdService.placeholder(activity, slot, Color.parseColor("#00897B"));
        ad.setMinHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onApAdInterstitialClick(APAdInterstitial.this);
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
                listener.onAPAdInterstitialDismiss(APAdInterstitial.this);
            }
        });
        slot = null; // one show per load
        dialog.show();
        listener.onApAdInterstitialPresentSuccess(this);
    }
}
