/*
 * Stand-in for the ad mediation SDK's base of a custom ad network's init class (the SDK creates
 * one by its class name and calls initializeADN; the class answers with callInitSuccess).
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

public abstract class MediationCustomInitLoader {

    private volatile boolean mInit;

    public abstract String getNetworkSdkVersion();

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> map);

    public final boolean isInit() {
        return mInit;
    }

    public final void callInitSuccess() {
        mInit = true;
    }
}
