package com.idejian.event;

/**
 * Stand-in for the SDK's event reporting: the codes of the events the SDK records.
 */
public enum EventCode {
    APP_ACTIVE(1001),
    APP_INACTIVE(1002),
    APP_TERMINATE(1003),
    SDK_TERMINAL_STATUS_CODE_FETCH_CONFIG(2001);

    public final int code;

    EventCode(int code) {
        this.code = code;
    }
}
