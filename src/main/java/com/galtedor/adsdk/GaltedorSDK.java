package com.galtedor.adsdk;

import android.content.Context;

/**
 * The ad SDK's entry: its version and the application context its helpers use
 * (InstallUtils, DownloadManager). The app calls init from its Application.onCreate.
 */
public class GaltedorSDK {

    private static final String VERSION = "1.0.0";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }
}
