package com.torbedor.iReader.tools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against the same action (a page opened twice by a double tap) within a short time.
 */
public class RepeatGuard {

    private static final long REPEAT_MS = 800;
    private static final Map<String, Long> LAST = new HashMap<>();

    /** True when the same key came within the last {@value #REPEAT_MS} ms; records it otherwise. */
    public static synchronized boolean isRepeated(String key) {
        long now = SystemClock.uptimeMillis();
        Long last = LAST.get(key);
        if (last != null && now - last < REPEAT_MS) {
            return true;
        }
        LAST.put(key, now);
        return false;
    }

    /** True for no value: null, empty, "null" or "0" (an id that is not one). */
    public static boolean isRepeat(String value) {
        return isEmpty(value) || "null".equals(value) || "0".equals(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** done of all in whole percent (0 when all is 0). */
    public static int percent(int done, int all) {
        return all <= 0 ? 0 : Math.max(0, Math.min(100, done * 100 / all));
    }
}
