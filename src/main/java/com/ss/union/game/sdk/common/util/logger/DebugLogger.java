/*
 * Writes error-level lines to the Android log under the caller's tag.
 */
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

/** The SDK's log. */
public class DebugLogger {
    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
