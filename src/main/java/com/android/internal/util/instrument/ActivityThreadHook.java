/*
 * Installs an ActivityThread hook through ActivityThreadCallback, gated by an experiment value
 * that isOpen() reads. Any throwable from the hook is only logged. A failed attempt leaves sHooked
 * false, so a later call tries again.
 */
package com.android.internal.util.instrument;

import android.text.TextUtils;

import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

public class ActivityThreadHook {
    private static final String TAG = "ActivityThreadHook";
    private static volatile boolean sHooked;

    public static void hook() {
        if (!isOpen()) return;
        if (sHooked) return;

        try {
            sHooked = new ActivityThreadCallback().hook();

            LOG.E(TAG, "Hook ActivityThread " + (sHooked ? "success" : "failed"));
        } catch (Throwable e) {
            LOG.E(TAG, "Hook ActivityThread failed", e);
        }
    }

    public static boolean isOpen() {
        try {
            String value = ABTestUtil.getExperimentValue("f_E6FB454E426E463E94F4827D27F7CEDD");
            LOG.I(TAG, "Hook ActivityThread isOpen" + value);
            // An empty value or "0" enables the hook. Any other value, or an exception during the
            // lookup, disables it.
            if (TextUtils.isEmpty(value) || TextUtils.equals(value, "0")) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }
}
