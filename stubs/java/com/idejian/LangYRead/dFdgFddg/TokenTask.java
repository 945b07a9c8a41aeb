/*
 * Stand-in for the DRM licence server's chapter token, which cannot be had: the server always
 * refuses, so the task fails and no token is loaded.
 */
package com.idejian.LangYRead.dFdgFddg;

import com.idejian.LangYRead.dFdgFgFF.Task;

/** Gets a chapter decryption token. */
public class TokenTask extends Task {

    public TokenTask(int bookId, int chapter, boolean task) {
    }

    /** Refused: no token. */
    @Override
    public Object run() {
        return null;
    }

    public static byte[] loadTokenBytes(int chapter, int enCode, StringBuilder text) {
        return null;
    }
}
