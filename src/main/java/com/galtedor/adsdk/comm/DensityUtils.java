/*
 * Rounds dp times display density to the nearest pixel: 10 dp at density 2.75 gives 28.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;

/** Screen density conversions. */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
