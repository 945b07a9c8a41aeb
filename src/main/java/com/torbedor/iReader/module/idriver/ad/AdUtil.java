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

    private static boolean sAdPauseListen;

    public static boolean isDebug() {
        return PluginRely.isDebuggable();
    }

    /** An ad paused listening. */
    public static void pauseListen() {
        com.torbedor.iReader.read.TtsNew.TTSInstance instance = com.torbedor.iReader.read.TtsNew.TTSInstance.getInstance();
        if (instance != null && instance.ttsManager != null) {
            instance.ttsManager.pause();
        }
    }

    /** No ads after the user bought ad-free time (never here). */
    public static boolean isInNoAdTime() {
        return false;
    }

    public static boolean isAdPauseListen() {
        return sAdPauseListen;
    }

    public static void setAdPauseListen(boolean pause) {
        sAdPauseListen = pause;
    }

    /** The unlock video plays (no ad video runs here). */
    public static boolean isPlayUnlockTimeVideo() {
        return false;
    }

    /** Listening goes on after an ad, when the book is the one listened to. */
    public static void resumeTTSListen(int bookId) {
        com.torbedor.iReader.read.TtsNew.TTSInstance instance = com.torbedor.iReader.read.TtsNew.TTSInstance.getInstance();
        if (instance != null && instance.ttsManager != null && instance.playProgress.saveBean.getBookID() == bookId) {
            instance.ttsManager.resumePlay();
        }
    }
}
