/*
 * Shared helpers for the SDK: exception logging through LogUtils, emptiness checks for strings,
 * JSON objects and config holders, reading the saved app id from the SDK preferences, and setting
 * up a full-screen window for an activity.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONObject;

/**
 * Small helpers the SDK's classes share.
 */
public class CoreUtils {

    private static final String TAG = "CoreUtils";

    public static void handleExceptions(Exception e) {
        LogUtils.w(TAG, "handled exception", e);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(JSONObject o) {
        return o != null && o.length() > 0;
    }

    /**
     * A ConfigInfo counts as empty when its JSON has no keys, so a config that has not been
     * fetched reads as empty. Any other object only has to be non-null.
     */
    public static boolean isNotEmpty(Object o) {
        if (o instanceof ConfigInfo) return isNotEmpty(((ConfigInfo) o).getConfigObject());
        return o != null;
    }

    /** The app id APCore.setAppId saved (key "appID"). */
    public static String getAppId(Context context) {
        return SharedPrefsUtils.getString(context, "appID");
    }

    /** Called before the activity's super.onCreate: no title bar, full screen. */
    public static void setFullScreenUseStatus(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
