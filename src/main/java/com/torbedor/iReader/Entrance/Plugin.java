package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

/**
 * Entries to the app's plugin pages.
 */
public class Plugin {

    /**
     * The font plugin's page (a plugin this build does not hold: the router's plain page), with the
     * font to show, where it was opened from and whether from the reader.
     */
    public static void startFont(Activity activity, String fontName, int from, boolean fromRead) {
        Bundle bundle = new Bundle();
        bundle.putString("fontName", fontName);
        bundle.putInt("from", from);
        bundle.putBoolean("fromRead", fromRead);
        PluginDyncLoader.openPlugin(activity, PluginDyncLoader.buildPluginUrl("FontFragment"), bundle);
    }
}
