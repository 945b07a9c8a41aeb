package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * A/B experiment switches. Each group is a value the app keeps in its preferences, so an
 * experiment can be set on this device; the defaults are the app's own choices.
 */
public class ABTestUtil {

    public static final String PREF_NAME = "ab_test";
    public static final String KEY_JAVA_CRASH_AIR = "open_java_crash_air";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isOpenJavaCrashAir() {
        return prefs().getBoolean(KEY_JAVA_CRASH_AIR, true);
    }

    public static final String KEY_PARAGRAPH_EMOJI = "open_paragraph_emoji";

    public static boolean isEmojiEnabled() {
        return prefs().getBoolean(KEY_PARAGRAPH_EMOJI, true);
    }

    public static final String KEY_COLD_READ = "cold_read_enabled";
    public static final String KEY_CONTINUE_READ_GROUP = "continue_read_group";
    public static final String KEY_CONTINUE_READ_EXPERIMENT = "continue_read_experiment";

    /** Continue reading a book last listened to goes to the listening screen even without its file. */
    public static boolean isColdReadEnabled() {
        return prefs().getBoolean(KEY_COLD_READ, false);
    }

    /** The continue-reading experiment's group ("", "test1", "test2"). */
    public static String getContinueReadGroup() {
        return prefs().getString(KEY_CONTINUE_READ_GROUP, "");
    }

    public static String getExperimentId() {
        return prefs().getString(KEY_CONTINUE_READ_EXPERIMENT, "");
    }
}
