package com.torbedor.iReader.adThird;

import android.content.Context;

/**
 * Starts one of the partner ad SDKs; that SDK is not in this build, so there is nothing to start.
 */
public class ContextAdSdkHelper {

    public static void initSdk(Context context) {
    }
}
