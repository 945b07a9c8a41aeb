/*
 * Stand-in for the ad mediation SDK's entry: init keeps the config, start loads each custom ad
 * network's init class by the name the mediation console gives and calls its initializeADN, as
 * the real SDK does, then answers the callback. Loads no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.HashMap;

public class TTAdSdk {

    private static final String TAG = "TTMediationSDK";

    /** The mediation console's custom ad networks for the app: name, init class. */
    private static final String[][] CONSOLE_CUSTOM_ADN = {
            {"zijian", "com.torbedor.iReader.adThird.adn.AdnIntegrateInit"},
            {"gdt_custom", "com.torbedor.iReader.adThird.adn.AdnIntegrateGDTInit"},
    };

    private static Context sContext;
    private static TTAdConfig sConfig;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (sContext == null || sConfig == null || sConfig.appId == null || sConfig.appId.isEmpty()) {
            callback.fail(4000, "init with an app id first");
            return;
        }
        for (String[] adn : CONSOLE_CUSTOM_ADN) {
            try {
                MediationCustomInitLoader loader = (MediationCustomInitLoader) Class.forName(adn[1], true, sContext.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                Log.i(TAG, "custom adn " + adn[0] + " (" + loader.getNetworkSdkVersion() + ")");
                loader.initializeADN(sContext, new MediationCustomInitConfig(sConfig.appId, adn[0]), new HashMap<>());
                Log.i(TAG, "custom adn " + adn[0] + (loader.isInit() ? " ready" : " not ready"));
            } catch (Throwable e) {
                Log.e(TAG, "custom adn " + adn[0] + " failed", e);
            }
        }
        callback.success();
    }
}
