package com.torbedor.host;

import android.app.Activity;

import com.galtedor.adsdk.DownloadDialogActivity;
import com.galtedor.adsdk.base.AppInfo;

import java.lang.reflect.Field;

/**
 * `example galtedor-download field=value ...`: an AppInfo from the typed fields (appName, version,
 * publisher, packageName, url, iconUrl, md5, privacyUrl, permissionUrl, permissionText, infoUrl,
 * infoText), handed to the ad SDK's download dialog. Without url/iconUrl, the stub server's archive
 * and icon of packageName are used.
 */
final class GaltedorExample {

    static String download(Activity top, String[] args) throws Exception {
        AppInfo info = new AppInfo();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq <= 0) return "expected field=value, got " + arg;
            Field f = AppInfo.class.getField(arg.substring(0, eq));
            f.set(info, arg.substring(eq + 1));
        }
        String server = System.getProperty("langyread.server");
        if (info.url == null && info.packageName != null) info.url = server + "/galtedor/apk?pkg=" + info.packageName;
        if (info.iconUrl == null && info.packageName != null) info.iconUrl = server + "/galtedor/icon?pkg=" + info.packageName;
        DownloadDialogActivity.skipDownloadDialogActivity(top, info);
        return "download dialog for " + info.appName + " from " + info.url;
    }
}
