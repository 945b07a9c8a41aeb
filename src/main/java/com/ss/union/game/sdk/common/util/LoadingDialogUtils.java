/*
 * Shows a spinner over the front activity that the user cannot cancel, and closes it again; show
 * returns null when no activity is in front, and dismiss accepts that null.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** A spinner dialog over the activity in front. */
public class LoadingDialogUtils {

    public static ProgressDialog show() {
        Activity activity = GlobalContext.getTopActivity();
        if (activity == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        // Not cancelable, so the back key and outside taps leave it open and only dismiss closes
        // it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
