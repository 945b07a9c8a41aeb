package com.torbedor.iReader.plugin;

/** Plugin versions. */
public class PluginUtil {
    /** The newest version of the plugin (the one shipped). */
    public static double getPluginNewestVersion(String name) {
        return 42.0D;
    }
}
