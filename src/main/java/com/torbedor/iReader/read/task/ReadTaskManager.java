/*
 * Stores, per coin-task round number, whether that round's animation has been shown. The flag is a
 * boolean in a private preference file, under the key prefix followed by the number. A lazily
 * created, double-checked singleton gives access; unknown rounds read as false.
 */
package com.torbedor.iReader.read.task;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The reading tasks' state kept on the device: which coin task rounds already showed their
 * animation.
 */
public class ReadTaskManager {

    private static final String PREF_NAME = "read_task";
    private static final String KEY_ANIM_DONE = "anim_done_";
    /**
     * volatile makes the double-checked creation publish a fully built instance to other threads.
     */
    private static volatile ReadTaskManager sInstance;

    public static ReadTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The preferences are looked up on each call rather than cached.
     */
    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    public boolean hasDoneAnim(int groupNum) {
        return prefs().getBoolean(KEY_ANIM_DONE + groupNum, false);
    }

    public void markAnimDone(int groupNum) {
        // apply() writes to disk in the background, but hasDoneAnim sees the value at once.
        prefs().edit().putBoolean(KEY_ANIM_DONE + groupNum, true).apply();
    }
}
