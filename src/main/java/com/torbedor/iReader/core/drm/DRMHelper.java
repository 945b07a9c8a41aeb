package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.plugin.PluginRely;

/** Gets the DRM time token. */
public class DRMHelper {
    private DRMCallback mCallback;

    public void setCallback(DRMCallback callback) {
        mCallback = callback;
    }

    /** The server time is the token (no DRM server runs here). */
    public void start() {
        if (mCallback != null) {
            mCallback.onToken(String.valueOf(PluginRely.getServerTimeOrPhoneTime() / 1000));
        }
    }
}
