/*
 * Stand-in for a partner ad SDK's start: that SDK cannot be had, so there is nothing to start.
 */
package com.torbedor.iReader.adThird;

public class AdSdkPreloader {

    public static void preload() {
    }
}
