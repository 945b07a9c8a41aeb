package com.torbedor.iReader.read.Config;

/**
 * Holds the reader's settings.
 */
public class ConfigMgr {

    private static volatile ConfigMgr sInstance;
    private ReadConfig mReadConfig;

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
}
