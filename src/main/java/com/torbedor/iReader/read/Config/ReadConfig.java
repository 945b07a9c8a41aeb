package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The reader's settings, read from and written to the app's preferences.
 */
public class ReadConfig {

    private static final String PREF_NAME = "read_config";

    public int mComicReadMode;
    public int mCartoonReadMode;
    public boolean mCartoonDoubleClickZoomable;
    public boolean mCartoonNetAlertEnable;
    public boolean mCartoonSensorEnable;

    ReadConfig() {
        SharedPreferences sp = prefs();
        mComicReadMode = sp.getInt("comicReadMode", 0);
        mCartoonReadMode = sp.getInt("cartoonReadMode", 0);
        mCartoonDoubleClickZoomable = sp.getBoolean("cartoonDoubleClickZoom", true);
        mCartoonNetAlertEnable = sp.getBoolean("cartoonNetAlert", true);
        mCartoonSensorEnable = sp.getBoolean("cartoonSensor", false);
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    public void setComicReadMode(int mode) {
        mComicReadMode = mode;
        prefs().edit().putInt("comicReadMode", mode).apply();
    }

    public void setCartoonReadMode(int mode) {
        mCartoonReadMode = mode;
        prefs().edit().putInt("cartoonReadMode", mode).apply();
    }

    public void enableCartoonDoubleClickZoom(boolean enabled) {
        mCartoonDoubleClickZoomable = enabled;
        prefs().edit().putBoolean("cartoonDoubleClickZoom", enabled).apply();
    }

    public void enableCartoonNetworkAlert(boolean enabled) {
        mCartoonNetAlertEnable = enabled;
        prefs().edit().putBoolean("cartoonNetAlert", enabled).apply();
    }

    public void enableCartoonSensorEnable(boolean enabled) {
        mCartoonSensorEnable = enabled;
        prefs().edit().putBoolean("cartoonSensor", enabled).apply();
    }

    /** Night mode, the app's general setting. */
    public boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }
}
