/*
 * Stand-in for the Qumeng ad SDK's manager (its version report only).
 */
package com.qumeng.advlib.api;

public class AiClkAdManager {

    private static final AiClkAdManager INSTANCE = new AiClkAdManager();

    public static AiClkAdManager getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "3.456";
    }
}
