package com.torbedor.iReader.read.Config;

/**
 * Changes the app's settings and keeps them.
 */
public class ConfigChanger {

    /**
     * Turns night mode on or off for the app and the reader. fromRead: the reader's own menu
     * asks (it repaints its page itself); the other screens pass false.
     */
    public void enableNightMode(boolean enable, boolean fromRead) {
        ConfigMgr.getInstance().getGeneralConfig().enableNight(enable);
    }

    /** The personalised recommendation switch. */
    public void enableRecommend(boolean enable) {
        ConfigMgr.getInstance().getGeneralConfig().enableRecommend(enable);
    }
}
