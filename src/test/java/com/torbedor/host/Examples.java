package com.torbedor.host;

import android.app.Activity;

import org.robolectric.shadows.ShadowSettings;

/**
 * The host's `example NAME [args]`: one short call per SDK library, made from the user's input.
 */
final class Examples {

    static String run(String name, Activity top, String[] args) throws Exception {
        switch (name) {
            case "galtedor-download":
                return GaltedorExample.download(top, args);
            case "signature":
                // The weaving hook that answers the HMS SDK's signature query (no weaving here: a direct call).
                return "channel " + com.torbedor.iReader.app.Device.getChannel() + ", app signature: "
                        + com.zalmevel.ReplaceInvokeChj.getAppList(top);
            case "network":
                return network(top, args.length > 0 && args[0].equals("on"));
            case "overlay_permission": {
                // The user's tick on the overlay permission screen that display:// opens without it.
                boolean on = args.length == 0 || !args[0].equals("off");
                ShadowSettings.setCanDrawOverlays(on);
                return "overlay permission " + (on ? "granted" : "revoked");
            }
            case "game-sdk":
                try {
                    return GameSdkExample.run(top, args);
                } catch (Exception e) {
                    return "game-sdk failed: " + e;
                }
            case "privilege":
                return PrivilegeExample.privilege(args);
            case "abtest":
                return abTest(top, args);
            default:
                return "no example " + name;
        }
    }

    /**
     * Turns the device's network on or off (Robolectric's connectivity) and sends the system's
     * connectivity broadcast, as the device would.
     */
    @SuppressWarnings("deprecation")
    private static String network(Activity top, boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                top.getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(on
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
                : null);
        top.getApplicationContext().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return "network " + (on ? "on" : "off");
    }

    /**
     * Sets the continue-reading experiment as the A/B config would: cold_read=true|false,
     * group=test1|test2|(empty), experiment=ID.
     */
    private static String abTest(Activity top, String[] args) {
        android.content.SharedPreferences.Editor e = top.getApplicationContext()
                .getSharedPreferences(com.torbedor.iReader.tools.ABTestUtil.PREF_NAME, 0).edit();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                case "cold_read":
                    e.putBoolean(com.torbedor.iReader.tools.ABTestUtil.KEY_COLD_READ, Boolean.parseBoolean(v));
                    break;
                case "group":
                    e.putString(com.torbedor.iReader.tools.ABTestUtil.KEY_CONTINUE_READ_GROUP, v);
                    break;
                case "experiment":
                    e.putString(com.torbedor.iReader.tools.ABTestUtil.KEY_CONTINUE_READ_EXPERIMENT, v);
                    break;
                default:
                    return "abtest: unknown " + kv[0];
            }
        }
        e.commit();
        return "abtest " + String.join(" ", args);
    }
}
