package com.ap.android.trunk.sdk.core.config;

/**
 * The SDK's build constants, reported by APCore and sent with the config request.
 */
public class Config {

    public static final String SDK_VERSION = "1.0.0";
    public static final String RELEASE_ID = "1";
}
