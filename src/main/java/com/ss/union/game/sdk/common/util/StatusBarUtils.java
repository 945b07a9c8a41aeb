/*
 * Changes the status bar of a MainDialog's own window, not the activity's. Each method reaches the
 * window through the dialog's getDialog and does nothing when the dialog, its Dialog or the window
 * is null. Bar sizes are inherited from ScreenUtil.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.dialog.MainDialog;

/** The status bar of a page's dialog window; {@link ScreenUtil} under the name BaseFragment uses. */
public class StatusBarUtils extends ScreenUtil {

    private static Window window(MainDialog dialog) {
        // Either link can be null, and null comes back so every caller can skip its change.
        Dialog d = dialog == null ? null : dialog.getDialog();
        return d == null ? null : d.getWindow();
    }

    public static void showStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            // Clearing FLAG_FULLSCREEN lets the status bar show again; hideStatusBar adds the same
            // flag to hide it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setStatusBarColor(MainDialog dialog, String color) {
        Window window = window(dialog);
        if (window != null) {
            // The window paints the bar's background itself only with this flag, which the colour
            // below needs to show; Color.parseColor throws IllegalArgumentException for a string
            // it cannot parse.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setStatusBarDarkMode(MainDialog dialog, boolean dark) {
        Window window = window(dialog);
        if (window != null) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // dark true sets the light-status-bar flag, which asks for dark icons on a light bar,
            // and false clears it; the other visibility flags are kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
