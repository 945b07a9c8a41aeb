package com.torbedor.iReader.privilege;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The free listening privilege the server granted ("vip_type_server_default"): whose it is, its
 * package and when it ends; kept in the temporary preferences.
 */
public class OnceGiveManager {

    private static final String KEY_END = "privilege_once_end";
    private static final String KEY_FNAME = "privilege_once_fname";
    private static final String KEY_PACKAGE = "privilege_once_package";

    /** True while the current user's privilege has not ended. */
    public boolean isValid() {
        return getRemainSeconds() > 0;
    }

    /** As {@link #isValid()}; when valid, writes its error code ("1": the free listening privilege). */
    public boolean checkValid(StringBuilder errorCode) {
        boolean valid = isValid();
        if (valid) {
            errorCode.append('1');
        }
        return valid;
    }

    public String getDefaultPageUrl() {
        return URL.URL_PRIVILEGE_PAGE + "?type=default&package_id=" + SPHelperTemp.getInstance().getLong(KEY_PACKAGE, 0);
    }

    public String getUnlockPageUrl() {
        return URL.URL_PRIVILEGE_PAGE + "?type=unlock&package_id=" + SPHelperTemp.getInstance().getLong(KEY_PACKAGE, 0);
    }

    public void updatePrivilegeData(PrivilegeData data) {
        SPHelperTemp.getInstance().setLong(KEY_END, data.getEffectiveEnd());
        SPHelperTemp.getInstance().setString(KEY_FNAME, data.getFName());
        SPHelperTemp.getInstance().setLong(KEY_PACKAGE, data.getPackageId());
    }

    /** Seconds left of the current user's privilege, 0 when it ended or belongs to another user. */
    public long getRemainSeconds() {
        if (!MineRely.getFName().equals(SPHelperTemp.getInstance().getString(KEY_FNAME, ""))) {
            return 0;
        }
        long left = SPHelperTemp.getInstance().getLong(KEY_END, 0) - PluginRely.getServerTimeOrPhoneTime();
        return left > 0 ? left / 1000 : 0;
    }

    /** Forgets an ended privilege. */
    public void refresh() {
        if (!isValid()) {
            SPHelperTemp.getInstance().setLong(KEY_END, 0);
        }
    }
}
