package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/** The app plugins. */
public class PluginFactory {
    private static final String PREFS = "plugins";

    public static AbsPlugin createPlugin(String name) {
        return new AbsPlugin(name);
    }

    public static boolean isInstalled(String name) {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    /** Records the plugin as installed (its classes ship with the app). */
    public static void install(String name) {
        APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(name, true).apply();
    }
}
