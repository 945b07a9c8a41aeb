package com.ss.union.game.sdk.core.realName.callback;

/** The game's callback for the result of real-name verification. */
public interface LGRealNameCallback {
    void onSuccess();

    void onFail(int code, String message);
}
