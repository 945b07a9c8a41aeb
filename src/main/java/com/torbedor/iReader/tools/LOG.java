/*
 * Thin wrappers over the platform log, with tags chosen by the caller except in e(), which always
 * uses the tag "LOG". Every message goes through String.valueOf, so a null message is logged as
 * the text "null". The lower-case and upper-case debug methods, and the APM_ variants, behave the
 * same way.
 */
package com.torbedor.iReader.tools;

import android.util.Log;

/**
 * The app's log helper: upper-case methods take a tag, e() logs a throwable.
 */
public class LOG {

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * Uses the fixed tag "LOG" and the fixed message "exception", so only the stack trace tells
     * one call site from another.
     */
    public static void e(Throwable e) {
        Log.e("LOG", "exception", e);
    }

    public static final String DJ_APM_OPEN_VIP = "dj_apm_open_vip";

    public static void APM_I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void APM_D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static final String DJ_CONTINUE_READ_POP = "dj_continue_read_pop";
}
