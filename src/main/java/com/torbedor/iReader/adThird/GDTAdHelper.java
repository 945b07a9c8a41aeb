package com.torbedor.iReader.adThird;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Starts the GDT ad SDK.
 */
public class GDTAdHelper {

    public static final String VENDOR = "gdt";
    private static final String GDT_APP_ID = "1110000000";

    public static void init2BS(Context context, AdInitCallback callback) {
        GDTAdSdk.initWithoutStart(context, GDT_APP_ID);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                callback.onInitSuccess(VENDOR);
            }

            @Override
            public void onStartFailed(Exception e) {
                callback.onInitFailed(VENDOR, "-1", e.getMessage());
            }
        });
    }
}
