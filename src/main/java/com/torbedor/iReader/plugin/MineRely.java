package com.torbedor.iReader.plugin;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import org.json.JSONObject;

/**
 * What the app's pages lend the plugins.
 */
public class MineRely {

    /** A user-behaviour (click) event; recorded locally by {@link BEvent}. */
    public static void sensorsTrack(String event, JSONObject json) {
        BEvent.record(event, json);
    }

    /** The name the app's local records use for the user: the signed-in user id, else the device's. */
    public static String getFName() {
        String user = com.torbedor.iReader.account.Account.getInstance().getUserName();
        if (!android.text.TextUtils.isEmpty(user)) {
            return user;
        }
        return "dev_" + android.provider.Settings.Secure.getString(
                com.torbedor.iReader.app.APP.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
}
