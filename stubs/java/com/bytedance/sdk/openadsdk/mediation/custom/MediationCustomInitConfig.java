/*
 * Stand-in for the ad mediation SDK's config of a custom ad network, as set in the mediation console.
 */
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomInitConfig {

    private final String mAppId;

    public MediationCustomInitConfig(String appId, String adnName) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
