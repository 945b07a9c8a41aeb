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

    /** Tells the callback of every account change (login, logout, switch). */
    public static void addGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().registerCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().unregisterCallback(callback);
    }
}
