package com.torbedor.host;

import android.app.Activity;

import org.robolectric.shadows.ShadowSettings;

/**
 * The host's `example NAME [args]`: one short call per SDK library, made from the user's input.
 */
final class Examples {

    static String run(String name, Activity top, String[] args) {
        switch (name) {
            case "overlay_permission": {
                // The user's tick on the overlay permission screen that display:// opens without it.
                boolean on = args.length == 0 || !args[0].equals("off");
                ShadowSettings.setCanDrawOverlays(on);
                return "overlay permission " + (on ? "granted" : "revoked");
            }
            default:
                return "no example " + name;
        }
    }
}
