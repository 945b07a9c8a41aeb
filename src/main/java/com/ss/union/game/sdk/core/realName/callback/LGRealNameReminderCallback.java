package com.ss.union.game.sdk.core.realName.callback;

/** Told when the real-name reminder is closed. */
public interface LGRealNameReminderCallback {
    void close();
}
