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

    /** The active network's type, -1 without one. */
    public static int getNetType() {
        return DeviceInfor.getLastNetType(APP.getAppContext());
    }
}
