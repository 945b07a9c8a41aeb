/*
 * Keeps the server unlock's end time and user name in the temporary preferences; updateUnlockData
 * writes them, and isUnlocked checks them against the signed-in user and the current server or
 * phone time.
 */
package com.torbedor.iReader.privilege;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * A server unlock ("vip_type_server_unlock"): whose it is and when it ends.
 */
public class ServerUnlockManager {

    private static final String KEY_END = "privilege_unlock_end";
    private static final String KEY_FNAME = "privilege_unlock_fname";

    public void updateUnlockData(PrivilegeData data) {
        SPHelperTemp.getInstance().setLong(KEY_END, data.getEffectiveEnd());
        SPHelperTemp.getInstance().setString(KEY_FNAME, data.getFName());
    }

    /**
     * Both must hold: for example, a stored end that is already past, or a different user name,
     * gives false.
     */
    public boolean isUnlocked() {
        return MineRely.getFName().equals(SPHelperTemp.getInstance().getString(KEY_FNAME, ""))
                && SPHelperTemp.getInstance().getLong(KEY_END, 0) > PluginRely.getServerTimeOrPhoneTime();
    }
}
