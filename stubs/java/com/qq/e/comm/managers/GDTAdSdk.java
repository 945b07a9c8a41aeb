/*
 * Stand-in for the GDT ad SDK's start: initWithoutStart keeps the app id, start answers the
 * listener (success once an app id was given). Loads no ads.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private static String sAppId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(OnStartListener listener) {
        if (sAppId == null || sAppId.isEmpty()) {
            listener.onStartFailed(new IllegalStateException("initWithoutStart with an app id first"));
        } else {
            listener.onStartSuccess();
        }
    }
}
