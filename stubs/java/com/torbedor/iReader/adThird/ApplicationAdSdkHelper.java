/*
 * Stand-in for a partner ad SDK's start: that SDK cannot be had, so there is nothing to start.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;

public class ApplicationAdSdkHelper {

    public static void init(Application application) {
    }
}
