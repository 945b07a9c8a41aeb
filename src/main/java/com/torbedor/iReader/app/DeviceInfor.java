package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device the app asks for.
 */
public class DeviceInfor {

    private static volatile int sLastNetType = -1;

    /**
     * The type of the active network ({@link ConnectivityManager#TYPE_WIFI}, TYPE_MOBILE, ...), or
     * -1 when the device has no connected network. Also kept as the last known type.
     */
    public static int getLastNetType(Context context) {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                type = info.getType();
            }
        }
        sLastNetType = type;
        return type;
    }

    /** The active network's type now, -1 without one. */
    public static int getNetTypeImmediately(Context context) {
        return getLastNetType(context);
    }
}
