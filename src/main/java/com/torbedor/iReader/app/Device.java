package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this install: the distribution channel it was built for.
 */
public class Device {

    /** The manifest's meta-data that names the distribution channel. */
    public static final String META_CHANNEL = "CHANNEL";

    /** The distribution channel, read once. */
    public static String channelId = getChannel();

    public static String getChannel() {
        Context context = APP.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(META_CHANNEL);
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not reached for the app's own package
        }
        return "";
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 when there is none. */
    public static int getNetworkType() {
        return DeviceInfor.getLastNetType(APP.getAppContext());
    }

    public static int getNetType() {
        return getNetworkType();
    }
}
