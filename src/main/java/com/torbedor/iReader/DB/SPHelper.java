/*
 * Wraps one SharedPreferences file, named at construction, with typed getters and setters;
 * SPHelperTemp reuses it under a second file name.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The app's lasting preferences (the signed-in account, settings).
 */
public class SPHelper {

    private static final SPHelper INSTANCE = new SPHelper("ireader_sp");

    private final String mName;

    protected SPHelper(String name) {
        mName = name;
    }

    public static SPHelper getInstance() {
        return INSTANCE;
    }

    protected SharedPreferences prefs() {
        // The file is looked up on every call from the current application context, so nothing is
        // cached here. Writes use apply, which updates memory at once and saves to disk in the
        // background.
        return APP.getAppContext().getSharedPreferences(mName, APP.getPreferenceMode());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** A null value removes the key. */
    public void setString(String key, String value) {
        if (value == null) {
            // After the removal, getString returns the caller's default.
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }
}
