/*
 * Stand-in for the TopOn (anythink) ad SDK's version report.
 */
package com.anythink.core.api;

public class ATSDK {

    public static String getSDKVersionName() {
        return "6.4.17";
    }
}
