package com.ap.android.trunk.sdk.core.others;

/**
 * Stand-in for the ad SDK's error: a code and a message.
 */
public class APAdError {

    private final int code;
    private final String msg;

    public APAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
