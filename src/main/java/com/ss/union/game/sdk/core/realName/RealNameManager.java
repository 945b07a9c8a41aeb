package com.ss.union.game.sdk.core.realName;

import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

/**
 * The SDK's real-name state: the game's callback, and the results the pages report to it.
 */
public class RealNameManager {

    private static final RealNameManager INSTANCE = new RealNameManager();

    private LGRealNameCallback callback;
    private boolean antiAddictionConfirmed;

    public static RealNameManager getInstance() {
        return INSTANCE;
    }

    /** The game registers its callback here. */
    public void setCallback(LGRealNameCallback callback) {
        this.callback = callback;
    }

    public LGRealNameCallback getCallback() {
        return callback;
    }

    public void notifySuccess(boolean newly, boolean limited) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void notifyFail(int code, String message) {
        if (callback != null) {
            callback.onFail(code, message);
        }
    }

    /** The user has read the anti-addiction notice. */
    public void onAntiAddictionConfirmed() {
        antiAddictionConfirmed = true;
    }
}
