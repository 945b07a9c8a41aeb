package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

/**
 * What the app lends its pages and plugins.
 */
public class PluginRely {

    /** Opens a web, page or plugin URL through the app's router. */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        PluginDyncLoader.openPlugin(activity, url, bundle);
    }
}
