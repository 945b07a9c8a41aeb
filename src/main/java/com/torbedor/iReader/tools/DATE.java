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
}
