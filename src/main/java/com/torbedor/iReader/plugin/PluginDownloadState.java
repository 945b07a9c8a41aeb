package com.torbedor.iReader.plugin;

/** Which plugins are downloading. */
public class PluginDownloadState {
    private static final PluginDownloadState sInstance = new PluginDownloadState();

    public static PluginDownloadState getInstance() {
        return sInstance;
    }

    /** Plugins install at once here: none is ever downloading. */
    public boolean isDownloading(AbsPlugin plugin) {
        return false;
    }
}
