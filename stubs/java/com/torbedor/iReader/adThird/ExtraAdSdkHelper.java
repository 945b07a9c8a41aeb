/*
 * Stand-in for a partner ad SDK's start: that SDK cannot be had, so there is nothing to start.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

public class ExtraAdSdkHelper {

    public static void init2BS(Context context) {
    }
}
