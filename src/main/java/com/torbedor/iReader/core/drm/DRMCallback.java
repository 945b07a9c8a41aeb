package com.torbedor.iReader.core.drm;

/** The answer of a DRM token request. */
public interface DRMCallback {
    void onToken(String token);

    void onError(String message);
}
