package com.ss.union.game.sdk.core.antiAddiction.helper;

/**
 * Whether anti-addiction is on. Its remote config comes with the SDK's init, which this app does
 * not run, so it keeps its default: on.
 */
public class AntiAddictionHelper {

    private static final boolean ENABLED_BY_DEFAULT = true;

    public static boolean isEnabled() {
        return ENABLED_BY_DEFAULT;
    }
}
