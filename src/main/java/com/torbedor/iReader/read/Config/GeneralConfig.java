/*
 * Loads both flags once in its package-private constructor, so it is built within this package,
 * here by ConfigMgr; each setter updates its field before queuing the preference write.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The app's general settings (night mode, personalised recommendation), kept in the preferences;
 * changed through {@link ConfigChanger}.
 */
public class GeneralConfig {

    private static final String PREF_NAME = "general_config";

    public boolean mEnableNight;
    public boolean mEnableRecommend;

    GeneralConfig() {
        SharedPreferences sp = prefs();
        mEnableNight = sp.getBoolean("enableNight", false);
        // Recommendation defaults to on and night mode to off when nothing was stored.
        mEnableRecommend = sp.getBoolean("enableRecommend", true);
    }

    public static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    void enableNight(boolean enable) {
        mEnableNight = enable;
        // apply() writes in the background; the field set above is what readers see at once.
        prefs().edit().putBoolean("enableNight", enable).apply();
    }

    void enableRecommend(boolean enable) {
        mEnableRecommend = enable;
        prefs().edit().putBoolean("enableRecommend", enable).apply();
    }
}
