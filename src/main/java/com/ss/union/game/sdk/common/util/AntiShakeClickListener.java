/*
 * Wraps a click listener and drops any click that comes less than 500 ms after the last one it
 * passed on.
 */
package com.ss.union.game.sdk.common.util;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on unless it follows the last one within half a second. */
public class AntiShakeClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    /**
     * Starting at minus the interval lets the first click through even when elapsedRealtime is
     * still under 500.
     */
    private long lastClick = -INTERVAL_MS;

    public AntiShakeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves lastClick alone, so the window runs from the last passed click:
        // taps at 1000, 1300 and 1600 ms pass, drop, pass.
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
