package com.torbedor.iReader.adThird;

import java.util.UUID;

/**
 * The ad and log session: one id for each run of the app.
 */
public class SessionHelper {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
