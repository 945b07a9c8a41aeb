package com.torbedor.iReader.plugin;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.push.PushMessageManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * What the app's pages lend the plugins.
 */
public class MineRely {

    /** A user-behaviour (click) event; recorded locally by {@link BEvent}. */
    public static void sensorsTrack(String event, JSONObject json) {
        BEvent.record(event, json);
    }

    /** Told when a request of the mine pages has loaded. */
    public interface IRequestListener {
        void onLoadComplete();
    }

    /** Asks the server how many messages the signed-in user has; the count goes to PushMessageManager. */
    public static void requestNewMsgNum() {
        if (!Account.getInstance().hasLogin()) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (event != HttpChannel.EVENT_DATA) {
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                JSONObject body = json.optJSONObject("body");
                if (json.optInt("code", -1) == 0 && body != null) {
                    PushMessageManager.getInstance().setMessageTotal(body.optInt("total"));
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_MINE_MSG_NUM));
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

    /** Tells the callback of every account change (login, logout, switch). */
    public static void addGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().registerCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().unregisterCallback(callback);
    }
}
