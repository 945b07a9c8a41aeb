package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/**
 * Opens the app's plugins through the router.
 */
public class PluginFactory {

    /** The search plugin's page (not in this build: the router shows its plain page). */
    public static final String SEARCH_URL = "plugin://pluginwebdiff_search/SearchFragment";

    /** Opens the search plugin with the bundle (e.g. "keyWord") and where it is opened from. */
    public static void launchSearchPlugin(Activity activity, Bundle bundle, int from) {
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putInt("from", from);
        PluginRely.startActivityOrFragment(activity, SEARCH_URL, args);
    }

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
