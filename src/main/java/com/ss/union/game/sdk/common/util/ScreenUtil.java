package com.ss.union.game.sdk.common.util;

import android.content.res.Resources;

/** System bar sizes. ScreenUtils and StatusBarUtils are the same helper under other names. */
public class ScreenUtil {

    private static int dimen(String name) {
        Resources res = GlobalContext.getContext().getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    public static int getStatusBarHeight() {
        return dimen("status_bar_height");
    }

    /** The navigation bar's height, which the screen height leaves out. */
    public static int getSystemBarHeight() {
        return dimen("navigation_bar_height");
    }
}
