package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * Network state helpers.
 */
public class NetUtil {

    /** True when the device has no connected network. */
    public static boolean isNetInvalid() {
        return DeviceInfor.getLastNetType(APP.getAppContext()) == -1;
    }
}
