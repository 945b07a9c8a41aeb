package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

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
}
