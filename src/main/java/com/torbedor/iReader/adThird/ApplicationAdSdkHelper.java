package com.torbedor.iReader.adThird;

import android.app.Application;

/**
 * Starts one of the partner ad SDKs; that SDK is not in this build, so there is nothing to start.
 */
public class ApplicationAdSdkHelper {

    public static void init(Application application) {
    }
}
