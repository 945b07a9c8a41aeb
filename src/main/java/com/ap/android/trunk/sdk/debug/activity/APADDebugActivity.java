/*
 * Builds the debug slot list when the screen is created. It looks up layout and view ids by name,
 * reads the "ad_slots" array from the config centre's current config and adds one button for each
 * JSON object in it. Each button carries a serializable DebugAdInfo holding the slot's type and id
 * and hands it to APADDebugRunActivity.start.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.ConfigInfo2;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.idejian.config.center.ConfigCenterHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The SDK's debug screen (opened by debug://): lists the ad slots of the fetched config, one button
 * "TYPE/ID" each, and opens {@link APADDebugRunActivity} for the one tapped.
 */
public class APADDebugActivity extends Activity {

    /** The ad slot handed to the run screen. */
    public static class DebugAdInfo implements Serializable {
        /**
         * Holds an empty string, not null, when the slot lacks "type" or "id", because optString
         * defaults to "".
         */
        public String adType;
        public String adId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_debug"));
        TextView title = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_debug_titleView"));
        LinearLayout list = (LinearLayout) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_debug_slotList"));
        ConfigInfo2 config = ConfigCenterHolder.getConfigCenter(ConfigCenterHolder.INSTANCE).getConfigInfo();
        JSONArray slots = config.getConfigObject().optJSONArray("ad_slots");
        // A config without ad_slots yields 0, so the title reads 0 ad slots and no buttons are
        // added.
        int count = slots == null ? 0 : slots.length();
        title.setText("AP SDK " + APCore.getSdkVersion() + " · config " + APCore.getConfigId() + " · " + count + " ad slots");
        for (int i = 0; i < count; i++) {
            JSONObject slot = slots.optJSONObject(i);
            // Entries that are not JSON objects are skipped, but they are still counted in the
            // title.
            if (slot == null) continue;
            // A fresh final object is made on each pass, so each click listener captures its own
            // slot rather than the last one.
            final DebugAdInfo info = new DebugAdInfo();
            info.adType = slot.optString("type");
            info.adId = slot.optString("id");
            Button button = new Button(this);
            button.setText(info.adType + "/" + info.adId);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APADDebugRunActivity.start(APADDebugActivity.this, info);
                }
            });
            list.addView(button);
        }
    }
}
