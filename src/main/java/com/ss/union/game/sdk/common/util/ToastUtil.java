/*
 * Shows short toasts with the application context through one shared instance; show posts the
 * toast to the main thread, so it may be called from any thread.
 */
package com.ss.union.game.sdk.common.util;

import android.widget.Toast;

/** The SDK's toasts; show and showToast are one call under two names. */
public class ToastUtil {

    private static final ToastUtil INSTANCE = new ToastUtil();

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void show(final String text) {
        // Checked before posting, so nothing is queued before GlobalContext.init; run reads the
        // context again when it executes.
        if (GlobalContext.getContext() == null) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(String text) {
        show(text);
    }
}
