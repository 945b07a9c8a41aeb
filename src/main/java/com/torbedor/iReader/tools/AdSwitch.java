package com.torbedor.iReader.tools;

/** The ad switch. */
public class AdSwitch {
    /** Ads are shown (no ad network runs in this build). */
    public static boolean isAdOpen() {
        return false;
    }
}
