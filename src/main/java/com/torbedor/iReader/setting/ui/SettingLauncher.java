package com.torbedor.iReader.setting.ui;

import android.app.Activity;

import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

/**
 * Opens the settings screen ({@link FragmentSetting}) through the router.
 */
public class SettingLauncher {

    public static void launch(Activity activity) {
        PluginDyncLoader.openPlugin(activity, PluginDyncLoader.buildPluginUrl("FragmentSetting"), null);
    }
}
