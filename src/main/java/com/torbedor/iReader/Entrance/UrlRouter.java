package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

/**
 * Opens a URL through the app's router from the activity in front.
 */
public class UrlRouter {

    public static void openUrl(String url) {
        PluginDyncLoader.openPlugin(APP.getCurrActivity(), url, null);
    }
}
