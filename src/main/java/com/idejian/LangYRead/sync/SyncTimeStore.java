package com.idejian.LangYRead.sync;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

/**
 * The start time of the signed-in user's next cloud shelf sync: the newest server time of the
 * cloud books saved so far (0 for a full sync).
 */
public class SyncTimeStore {

    private static final String KEY = "cloud_last_sync_time_";
    private static final SyncTimeStore INSTANCE = new SyncTimeStore();

    public static SyncTimeStore getInstance() {
        return INSTANCE;
    }

    public long getLastSyncTime() {
        try {
            return Long.parseLong(SPHelper.getInstance().getString(KEY + Account.getInstance().getUserName(), "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLastSyncTime(long time) {
        SPHelper.getInstance().setString(KEY + Account.getInstance().getUserName(), String.valueOf(time));
    }
}
