/*
 * Answers install and version questions for a named plugin from the installed flag PluginFactory
 * keeps.
 */
package com.torbedor.iReader.plugin;

/** An installed plugin: whether it is installed, its version. */
public class PluginItem {
    protected final String mName;

    public PluginItem(String name) {
        mName = name;
    }

    /**
     * Both version and checkFile are ignored; only the flag counts.
     */
    public boolean isInstall(int version, boolean checkFile) {
        return PluginFactory.isInstalled(mName);
    }

    public double getCurrVersion() {
        return PluginFactory.isInstalled(mName) ? PluginUtil.getPluginNewestVersion(mName) : 0;
    }

    /**
     * Example: a plugin that is not installed has version 0, so any positive newest means an
     * update.
     */
    public boolean hasUpdate(double newest) {
        return getCurrVersion() < newest;
    }
}
