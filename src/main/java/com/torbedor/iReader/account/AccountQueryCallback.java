package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Told of an account query: its start and its result (on a background thread).
 */
public interface AccountQueryCallback {

    void onStart();

    /** success with the user's "nick" and "avatar" in data; data is null on failure. */
    void onResult(boolean success, Bundle data);
}
