package com.galtedor.adsdk;

/**
 * The galtedor ad SDK's entry.
 */
public class GaltedorSDK {

    public static final String SDK_VERSION = "1.0.0";

    public static String getVersion() {
        return SDK_VERSION;
    }
}
