/*
 * Every SDK log call passes a single volatile switch that is off by default, so messages are
 * dropped until logSwitch(true) is called from any thread.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.util.Log;

/**
 * The SDK's log: written to android.util.Log only while the switch (log://true|false) is on.
 */
public class LogUtils {

    private static volatile boolean sLogOn = false;

    public static void logSwitch(boolean on) {
        sLogOn = on;
        // Logged under the fixed tag APSDK whether the switch is on or off, so the change itself
        // always shows.
        Log.i("APSDK", "log switch " + (on ? "on" : "off"));
    }

    public static void i(String tag, String msg) {
        if (sLogOn) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogOn) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogOn) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (sLogOn) Log.w(tag, msg, t);
    }
}
