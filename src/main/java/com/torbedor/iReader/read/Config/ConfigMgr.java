/*
 * Lazily creates one shared ConfigMgr, which in turn lazily creates the reader and general
 * settings objects; both getters lock the instance, so concurrent first calls build one object
 * each.
 */
package com.torbedor.iReader.read.Config;

/**
 * Holds the reader's settings.
 */
public class ConfigMgr {

    private static volatile ConfigMgr sInstance;
    private ReadConfig mReadConfig;
    private GeneralConfig mGeneralConfig;
    private android.content.Context mGeneralApp;

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr();
                }
            }
        }
        return sInstance;
    }

    public synchronized ReadConfig getReadConfig() {
        if (mReadConfig == null) {
            mReadConfig = new ReadConfig();
        }
        return mReadConfig;
    }

    /** The general settings, read again for a new application (as in each test). */
    public synchronized GeneralConfig getGeneralConfig() {
        // The cached GeneralConfig is rebuilt whenever the application context is a different
        // object from the one it was read under, so a new context reloads the values from its own
        // preferences.
        if (mGeneralConfig == null || mGeneralApp != com.torbedor.iReader.app.APP.getAppContext()) {
            mGeneralConfig = new GeneralConfig();
            mGeneralApp = com.torbedor.iReader.app.APP.getAppContext();
        }
        return mGeneralConfig;
    }
}
