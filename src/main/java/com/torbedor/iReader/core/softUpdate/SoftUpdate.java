/*
 * Checks the installed version code against the server's latest and keeps the newer version's body
 * in a static field, so a later showNewVersionDialog call can offer it. checkUpdate has to run
 * first: the dialog does nothing until a successful check has set that field.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * The app's update check: asks the server for the latest version; a newer one is told to the
 * screen in front with message 1111113, which shows it with {@link #showNewVersionDialog}.
 */
public class SoftUpdate {

    /**
     * Written by the HTTP callback and read by showNewVersionDialog; volatile so a write on one
     * thread is seen on another. It stays null until a check finds a newer version, and nothing
     * here clears it.
     */
    private static volatile JSONObject sNewVersion;

    public static void checkUpdate() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            // Any event other than data shows the network toast and ends the check.
            if (event != HttpChannel.EVENT_DATA) {
                APP.showToast("网络异常，请稍后重试～");
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                JSONObject body = json.optJSONObject("body");
                // Needs code 0 (a missing code reads as -1), a body, and a strictly greater
                // version_code. Example: installed 120 and server 121 stores the body and sends
                // the message; server 120 shows the "latest" toast.
                if (json.optInt("code", -1) == 0 && body != null && body.optInt("version_code") > versionCode()) {
                    // Stored before the message goes out so the screen that receives it finds the
                    // version.
                    sNewVersion = body;
                    APP.sendEmptyMessage(1111113);
                } else {
                    APP.showToast("已是最新版本");
                }
            } catch (Exception e) {
                // A malformed answer is only logged, with no toast.
                LOG.e(e);
            }
        });
        // The installed version code also goes to the server as the version_code parameter.
        channel.getUrlString(Util.pinUrlParam(URL.URL_APP_VERSION, "version_code=" + versionCode()));
    }

    /** Offers the newer version the last check found; its download page opens through the router. */
    public static void showNewVersionDialog(Activity activity) {
        JSONObject version = sNewVersion;
        // Does nothing before a check has found a newer version, or without an activity.
        if (version == null || activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.optString("version_name"))
                .setMessage(version.optString("desc"))
                .setNegativeButton("以后再说", null)
                .setPositiveButton("更新", (d, w) -> PluginDyncLoader.openPlugin(activity, version.optString("url"), null))
                .show();
    }

    @SuppressWarnings("deprecation")
    private static int versionCode() {
        // A failed package lookup returns 0, so any server version_code above 0 counts as newer.
        try {
            PackageInfo info = APP.getAppContext().getPackageManager().getPackageInfo(APP.getAppContext().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
