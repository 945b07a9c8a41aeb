/*
 * Converts between listening time and text length at a characters-per-second rate chosen by the
 * configured speech speed index. It also formats hours, joins two position-content arrays and
 * keeps one last-listened book in the private "tts_save" preferences. Each conversion reads the
 * speed from ConfigMgr at call time, so its result changes as soon as the setting does.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Time and text length of listening at the set speed, and the last listened book. */
public class TTSTimeUtil {

    /** Characters read per second at each speed index. */
    private static final int[] CHARS_PER_SECOND = {3, 4, 5, 6, 8};
    /**
     * Labels for the same speed indices as CHARS_PER_SECOND, index for index.
     */
    private static final List<String> SPEED_NAMES = Arrays.asList("0.5x", "0.75x", "1.0x", "1.5x", "2.0x");

    private static int charsPerSecond() {
        int speed = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
        // Clamps the index to 0..4, so a speed of 7 uses 8 and a negative one uses 3.
        return CHARS_PER_SECOND[Math.max(0, Math.min(speed, CHARS_PER_SECOND.length - 1))];
    }

    public static List getSpeedNames() {
        return SPEED_NAMES;
    }

    public static long msToSeconds(long ms) {
        return ms / 1000;
    }

    /** Milliseconds to read that many characters. */
    public static int charsToTime(int chars) {
        // At index 2 (5 per second), 100 characters give 100*1000/5 = 20000 ms; the product
        // chars*1000 must fit in an int.
        return chars * 1000 / charsPerSecond();
    }

    /** Characters read in that many milliseconds (negative for a step back). */
    public static int timeToChars(int ms) {
        // At 5 per second, -3000 ms gives -15 characters; integer division drops any fraction
        // toward zero.
        return ms * charsPerSecond() / 1000;
    }

    /** Hours with one decimal. */
    public static String toHourString(long ms) {
        // Formats in the default locale, so 5400000 ms shows 1.5 with that locale's decimal mark.
        return String.format("%.1f", ms / 3600000f);
    }

    public static JNIPositionContent[] mergeContents(JNIPositionContent[] pre, JNIPositionContent[] cur) {
        ArrayList<JNIPositionContent> all = new ArrayList<>();
        if (pre != null) all.addAll(Arrays.asList(pre));
        if (cur != null) all.addAll(Arrays.asList(cur));
        // Returns null, not an empty array, when both inputs are null or empty.
        return all.isEmpty() ? null : all.toArray(new JNIPositionContent[0]);
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("tts_save", Context.MODE_PRIVATE);
    }

    /** The book last listened to, or null. */
    public static TTSSaveBean getSaveBean() {
        SharedPreferences sp = prefs();
        String path = sp.getString("path", null);
        if (path == null) return null;
        TTSSaveBean bean = new TTSSaveBean();
        bean.filePath = path;
        bean.bookId = sp.getInt("bookId", 0);
        bean.chapterName = sp.getString("chapter", null);
        bean.position = sp.getString("position", null);
        return bean;
    }

    public static void saveBean(TTSSaveBean bean) {
        // apply writes in the background; a null string value removes its key, so saving a bean
        // without a file path makes getSaveBean return null.
        prefs().edit().putString("path", bean.filePath).putInt("bookId", bean.bookId)
                .putString("chapter", bean.chapterName).putString("position", bean.position).apply();
    }
}
