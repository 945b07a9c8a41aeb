package com.ss.union.game.sdk.core.base.config;

/**
 * The SDK's app config. Its remote values come with the SDK's init, which this app does not run,
 * so each keeps its default.
 */
public class ConfigManager {

    public static class AppConfig {
        /** Whether the real-name agreement box starts ticked: no, the user ticks it. */
        public static boolean isRealNameCheck() {
            return false;
        }
    }
}
