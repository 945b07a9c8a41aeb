package com.ap.android.trunk.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.others.APAdError;
import com.idejian.config.center.ConfigCenterHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's ad service, shared by the ad stand-ins: an ad id is known when the fetched SDK
 * config lists it among its "ad_slots" with the same type; answers come on the main thread; the ad shown is
 * a plain placeholder.
 */
public final class AdService {

    public static final int ERROR_UNKNOWN_AD_ID = 40401;
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdService() {
    }

    /** The slot of that type and id in the fetched config, or null. */
    public static JSONObject findSlot(String type, String adId) {
        JSONArray slots = ConfigCenterHolder.getConfigCenter(ConfigCenterHolder.INSTANCE)
                .getConfigInfo().getConfigObject().optJSONArray("ad_slots");
        if (slots == null || adId == null) return null;
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            if (slot != null && type.equals(slot.optString("type")) && adId.equals(slot.optString("id"))) {
                return slot;
            }
        }
        return null;
    }

    public static APAdError unknownAdId(String type, String adId) {
        return new APAdError(ERROR_UNKNOWN_AD_ID, "unknown " + type + " ad id: " + adId);
    }

    /** Looks the slot up on the main thread: found gets the slot, else failed gets the unknown-id error. */
    public static void load(String type, String adId, java.util.function.Consumer<JSONObject> found,
                            java.util.function.Consumer<APAdError> failed) {
        MAIN.post(() -> {
            JSONObject slot = findSlot(type, adId);
            if (slot == null) {
                failed.accept(unknownAdId(type, adId));
            } else {
                found.accept(slot);
            }
        });
    }

    /** A plain placeholder: the slot's title on a solid background. */
    public static TextView placeholder(Context context, JSONObject slot, int background) {
        TextView view = new TextView(context);
        view.setText(slot.optString("title", "AD " + slot.optString("id")));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    /** Shows the slot's placeholder in a dialog with a close button; a tap on the ad runs onClick. */
    public static Dialog showAdDialog(Activity activity, JSONObject slot, int background, Runnable onClick, Runnable onDismiss) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView ad = placeholder(activity, slot, background);
        ad.setMinHeight(300);
        ad.setOnClickListener(v -> onClick.run());
        Button close = new Button(activity);
        close.setText("关闭广告");
        close.setOnClickListener(v -> dialog.dismiss());
        box.addView(ad);
        box.addView(close);
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
        return dialog;
    }
}
