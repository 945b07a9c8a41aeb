package com.ap.android.trunk.sdk.core.utils;

import com.ap.android.trunk.sdk.core.APCore;

/**
 * The SDK's start-up step after the config fetch is under way: brings back the app id saved by an earlier
 * run when none was set in this one.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (APCore.getAppId() == null) {
            String saved = CoreUtils.getAppId(APCore.getContext());
            if (saved != null) {
                APCore.setAppId(saved, false);
            }
        }
        LogUtils.i("AppInitializer", "started, appId " + APCore.getAppId());
    }
}
