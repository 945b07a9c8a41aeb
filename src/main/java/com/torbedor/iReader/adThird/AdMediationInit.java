package com.torbedor.iReader.adThird;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.torbedor.iReader.app.ClodLaunchTrace;
import com.torbedor.iReader.tools.LOG;

/**
 * Starts the ad mediation SDK at the app's start; the SDK then starts the custom ad networks
 * (adn.AdnIntegrateInit, adn.AdnIntegrateGDTInit).
 */
public class AdMediationInit {

    public static final String TAG = "AdMediation";
    private static final String MEDIATION_APP_ID = "5100000";

    public static void start(Application app) {
        ClodLaunchTrace trace = ClodLaunchTrace.getLocal().get();
        trace.beginSection("ad_mediation_init");
        TTAdSdk.init(app, new TTAdConfig.Builder().appId(MEDIATION_APP_ID).build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "mediation init success");
            }

            @Override
            public void fail(int code, String msg) {
                LOG.E(TAG, "mediation init failed: " + code + " " + msg);
            }
        });
        trace.endSection();
    }
}
