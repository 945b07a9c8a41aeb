package com.torbedor.iReader.bookshelf.manager;

/**
 * Main tab bar configuration.
 */
public class MainTabConfig {
    /** Whether tab type 2 is drawn in its special layout. */
    public static boolean specialTabLayout;
}
