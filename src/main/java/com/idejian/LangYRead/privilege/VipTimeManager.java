/*
 * Turns the server's remaining seconds into an absolute end time in SPHelperTemp, so the time left
 * shrinks with the server-or-phone clock without another call.
 */
package com.idejian.LangYRead.privilege;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The VIP time the server reported (remaining seconds), kept as its end time.
 */
public class VipTimeManager {

    private static final String KEY_END = "vip_time_end";

    public boolean isInVipTime() {
        return getRemainMillis() > 0;
    }

    public void setRemainSeconds(int seconds) {
        // For example, 90 seconds at clock T stores T + 90000. The 1000L keeps the multiplication
        // in long.
        SPHelperTemp.getInstance().setLong(KEY_END, PluginRely.getServerTimeOrPhoneTime() + seconds * 1000L);
    }

    public long getRemainMillis() {
        long left = SPHelperTemp.getInstance().getLong(KEY_END, 0) - PluginRely.getServerTimeOrPhoneTime();
        // A past or unset end clamps to 0, which makes isInVipTime false.
        return Math.max(0, left);
    }
}
