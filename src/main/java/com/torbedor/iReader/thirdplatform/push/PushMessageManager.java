package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

/**
 * The user's messages: the server's count of them and how many the user has seen (kept per user in
 * the preferences); the difference is the unread count.
 */
public class PushMessageManager {

    private static final PushMessageManager INSTANCE = new PushMessageManager();

    private volatile int mTotal;

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    /** The count of the user's messages the server answered. */
    public void setMessageTotal(int total) {
        mTotal = total;
    }

    public boolean hasNewMessage() {
        return Account.getInstance().hasLogin() && mTotal > seen();
    }

    /** Leaves count messages unread (0: the user has seen them all). */
    public void setUnreadCount(int count) {
        SPHelper.getInstance().setString(key(), String.valueOf(Math.max(0, mTotal - count)));
    }

    private int seen() {
        try {
            return Integer.parseInt(SPHelper.getInstance().getString(key(), "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String key() {
        return "msg_seen_" + Account.getInstance().getUserName();
    }
}
