package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

/** The SDK's debug log. */
public class LogUtil {
    public static void d(String msg) {
        Log.d("LGSDK", String.valueOf(msg));
    }
}
