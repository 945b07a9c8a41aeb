/*
 * Stand-in for the DRM licence server's time token, which cannot be had: the server always refuses,
 * so start() reports an error and the caller falls back to the phone's time.
 */
package com.torbedor.iReader.core.drm;

/** Gets the DRM time token. */
public class DRMHelper {
    private DRMCallback mCallback;

    public void setCallback(DRMCallback callback) {
        mCallback = callback;
    }

    public void start() {
        if (mCallback != null) {
            mCallback.onError("DRM licence refused");
        }
    }
}
