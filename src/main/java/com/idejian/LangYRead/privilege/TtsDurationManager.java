package com.idejian.LangYRead.privilege;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The free listening time: each grant runs on the clock from when it was given, so the time left is
 * the end of the grants minus now. Three ends are kept for each user (by {@link MineRely#getFName()},
 * as PrivilegeControl keys its grants): all grants, the daily (or split-day) grant and the one-time
 * (first) grant, whose time left is also written under "sp_key_give_tts_duration_reamain" for the
 * privilege checks, again each time the user changes.
 */
public class TtsDurationManager {

    private static final String KEY_END = "tts_duration_end";
    private static final String KEY_DAILY_END = "tts_duration_daily_end";
    private static final String KEY_FIRST_END = "tts_duration_first_end";
    private static final String KEY_FIRST_REMAIN = "sp_key_give_tts_duration_reamain";
    private static final String KEY_PRIVILEGE_TYPE = "tts_duration_privilege_type";
    private static final String KEY_ENABLED = "tts_duration_give_enabled";
    private static final String KEY_USER_LIST = "tts_duration_user_list";

    private String mUser;

    private static SPHelperTemp sp() {
        return SPHelperTemp.getInstance();
    }

    /** The key of the current user's value. */
    private String key(String name) {
        String user = MineRely.getFName();
        if (!user.equals(mUser)) {
            mUser = user;
            getFirstGiveRemain();
        }
        return name + "_" + user;
    }

    private static long now() {
        return PluginRely.getServerTimeOrPhoneTime();
    }

    private long left(String name) {
        return Math.max(0, sp().getLong(key(name), 0) - now());
    }

    public boolean isGiveEnabled() {
        return sp().getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        sp().setBoolean(KEY_ENABLED, enabled);
    }

    public boolean isDurationValid() {
        return getRemainDuration() > 0;
    }

    /** The free listening time left, in ms: the later of all grants and the daily grant. */
    public long getRemainDuration() {
        return Math.max(left(KEY_END), left(KEY_DAILY_END));
    }

    /** 1 for a user on the server's split-day list, else 0 (the daily grant). */
    public int getGiveType() {
        String list = sp().getString(KEY_USER_LIST, "");
        return Arrays.asList(list.split(",")).contains(MineRely.getFName()) ? 1 : 0;
    }

    public void setUserList(ArrayList<String> userList) {
        sp().setString(KEY_USER_LIST, userList == null ? "" : TextUtils.join(",", userList));
    }

    /** The daily grant's time left, in ms. */
    public long getGiveRemain() {
        return left(KEY_DAILY_END);
    }

    /** The one-time grant's time left, in ms. */
    public long getFirstGiveRemain() {
        long left = left(KEY_FIRST_END);
        sp().setLong(KEY_FIRST_REMAIN, left);
        return left;
    }

    /** The one-time grant has run out. */
    public void onTimeOver() {
        String first = key(KEY_FIRST_END);
        sp().setLong(first, Math.min(sp().getLong(first, 0), now()));
        sp().setLong(KEY_FIRST_REMAIN, 0);
    }

    public void reset() {
        for (String name : new String[]{KEY_END, KEY_DAILY_END, KEY_FIRST_END, KEY_PRIVILEGE_TYPE}) {
            sp().setLong(key(name), 0);
        }
        sp().setLong(KEY_FIRST_REMAIN, 0);
    }

    /** 0: the user listens as a VIP, 1: on free listening time. */
    public void setPrivilegeType(int type) {
        sp().setLong(key(KEY_PRIVILEGE_TYPE), type);
    }

    /** Adds a one-time grant of {@code minutes}. */
    public void addOnceDuration(int minutes) {
        String first = key(KEY_FIRST_END);
        sp().setLong(first, Math.max(sp().getLong(first, 0), now()) + minutes * 60000L);
        getFirstGiveRemain();
    }

    /** Adds {@code ms} to the time left, or (needAdd false) sets the time left to it. */
    public void updateDuration(boolean needAdd, long ms) {
        String end = key(KEY_END);
        long from = needAdd ? Math.max(sp().getLong(end, 0), now()) : now();
        sp().setLong(end, from + ms);
    }

    /** Adds a daily grant of {@code minutes}, or (isAdd false) sets the daily time left to it. */
    public void updateDailyDuration(boolean isAdd, int minutes) {
        String end = key(KEY_DAILY_END);
        long from = isAdd ? Math.max(sp().getLong(end, 0), now()) : now();
        sp().setLong(end, from + minutes * 60000L);
    }

    /** Brings the stored one-time time left up to the clock. */
    public void refresh() {
        getFirstGiveRemain();
    }
}
