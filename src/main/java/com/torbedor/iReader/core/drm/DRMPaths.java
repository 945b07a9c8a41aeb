package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

/** Where a book DRM file is. */
public class DRMPaths {
    public static String getPath(int bookId) {
        return PATH.getDRMDir() + bookId + ".drm";
    }
}
