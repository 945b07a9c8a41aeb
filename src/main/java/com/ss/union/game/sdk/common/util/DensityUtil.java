/*
 * Converts dp to pixels and reads screen size and orientation from the application context's
 * resources, so GlobalContext.init must have run before any call here.
 */
package com.ss.union.game.sdk.common.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Screen size and dp to px. DensityUtils is the same helper under another name. */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return GlobalContext.getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isLandscape() {
        return GlobalContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Makes the view sizeDp wide and high. */
    public static void setSize(View view, int sizeDp) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a layout may have no params, so fresh ones are made and the size
        // can still be set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        // Width and height use the same dp, so the view always ends up square.
        params.width = dp2px(sizeDp);
        params.height = dp2px(sizeDp);
        view.setLayoutParams(params);
    }
}
