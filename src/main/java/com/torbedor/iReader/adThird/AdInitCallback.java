package com.torbedor.iReader.adThird;

/**
 * The result of starting an ad network's SDK.
 */
public interface AdInitCallback {
    void onInitSuccess(String vendor);

    void onInitFailed(String vendor, String code, String message);
}
