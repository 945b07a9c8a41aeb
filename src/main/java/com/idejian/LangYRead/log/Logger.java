/*
 * Shares one instance whose log method writes debug messages through LOG.D under the tag "Logger".
 */
package com.idejian.LangYRead.log;

import com.torbedor.iReader.tools.LOG;

/** The engine helpers log. */
public class Logger {
    private static final Logger sInstance = new Logger();

    public static Logger getInstance() {
        return sInstance;
    }

    public void log(String msg) {
        LOG.D("Logger", msg);
    }
}
