package com.ap.android.trunk.sdk.core.utils;

/**
 * Called once, when the SDK's config is first ready (APCore.initSdk).
 */
public interface SdkInitCallback {

    void onInitialized();
}
