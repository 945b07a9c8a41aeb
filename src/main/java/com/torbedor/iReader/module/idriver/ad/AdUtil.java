package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;

/**
 * Per-day counters of the ad and reward features, kept in the temporary preferences.
 */
public class AdUtil {

    /** How many times {@code key} was counted today (0 on a new day). */
    public static int getTodayCount(String key) {
        String stored = SPHelperTemp.getInstance().getString(key, "");
        String today = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        if (!stored.startsWith(today + "|")) {
            return 0;
        }
        try {
            return Integer.parseInt(stored.substring(today.length() + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Counts {@code key} once more for today. */
    public static void setTodayCount(String key) {
        String today = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setString(key, today + "|" + (getTodayCount(key) + 1));
    }
}
