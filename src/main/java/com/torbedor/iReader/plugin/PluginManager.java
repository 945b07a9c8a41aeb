package com.torbedor.iReader.plugin;

import com.torbedor.iReader.tools.LOG;

/**
 * Plugins of the app.
 */
public class PluginManager {

    /**
     * Loads the diff plugin that carries a module's classes. No diff plugin ships with this build
     * and none is downloaded, so a module is found only among the app's own classes.
     */
    public static boolean loadDiffPlugin(String pluginName) {
        LOG.D("PluginManager", "no diff plugin for " + pluginName);
        return false;
    }
}
