package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Lasting states by key (0 when none is set), each with the time it was set.
 */
public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();
    private static final String TIME = "_time";

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("ireader_settings_state", APP.getPreferenceMode());
    }

    public int checkState(String key) {
        return prefs().getInt(key, 0);
    }

    /** The key's state if it was set at or after {@code since} (ms), else 0. */
    public int checkStateSince(String key, long since) {
        return prefs().getLong(key + TIME, 0) >= since ? checkState(key) : 0;
    }

    public void remove(String key) {
        prefs().edit().remove(key).remove(key + TIME).apply();
    }
}
