package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

/**
 * Opens the app's plugins.
 */
public class PluginFactory {

    /** The search plugin with the bundle's keyWord; from says which page asked (3: reading history). */
    public static void launchSearchPlugin(Activity activity, Bundle bundle, int from) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt("searchFrom", from);
        PluginDyncLoader.launchPlugin(activity, PluginDyncLoader.getPluginDir("pluginwebdiff_bookstore") + "/SearchFragment", args);
    }
}
