package com.torbedor.iReader.tools;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DATE {

    /** Today's 00:00 in the device's time zone, in milliseconds. */
    public static long getTodayStartTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "yyyy-MM-dd" of the time, in the device's time zone. */
    public static String getDateYMD(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(time));
    }

    /** How many calendar days {@code time} lies after {@code from} (negative when before). */
    public static int getOffsetDay(long time, long from) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(from);
        long dayA = java.time.LocalDate.of(a.get(Calendar.YEAR), a.get(Calendar.MONTH) + 1, a.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        long dayB = java.time.LocalDate.of(b.get(Calendar.YEAR), b.get(Calendar.MONTH) + 1, b.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        return (int) (dayA - dayB);
    }
}
