package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The app's general preferences.
 */
public class SPHelper {

    private static final String PREF_NAME = "ireader_sp";
    private static volatile SPHelper sInstance;

    public static SPHelper getInstance() {
        if (sInstance == null) {
            synchronized (SPHelper.class) {
                if (sInstance == null) {
                    sInstance = new SPHelper();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
