package com.torbedor.iReader.DB;

/**
 * Preferences for data that may be lost at any time: caches and short-lived state, kept apart from
 * {@link SPHelper} so clearing them touches no setting.
 */
public class SPHelperTemp extends SPHelper {

    private static final SPHelperTemp INSTANCE = new SPHelperTemp();

    private SPHelperTemp() {
        super("ireader_sp_temp");
    }

    public static SPHelperTemp getInstance() {
        return INSTANCE;
    }

    public float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }
}
