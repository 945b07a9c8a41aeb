/*
 * Stand-in for the GDT ad SDK's version report.
 */
package com.qq.e.comm.managers.status;

public class SDKStatus {

    public static String getIntegrationSDKVersion() {
        return "4.640.1510";
    }
}
