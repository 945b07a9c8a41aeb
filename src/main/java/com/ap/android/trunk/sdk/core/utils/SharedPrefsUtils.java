/*
 * Reads and writes strings in one private preferences file, and treats a null context as nothing
 * stored.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPrefsUtils {

    static final String PREFS_NAME = "ap_sdk_prefs";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        // apply writes to disk in the background, though a following getString already sees the
        // new value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context == null ? null : prefs(context).getString(key, null);
    }
}
