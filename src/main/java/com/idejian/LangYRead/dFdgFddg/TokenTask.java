package com.idejian.LangYRead.dFdgFddg;

import com.idejian.LangYRead.dFdgFgFF.Task;

/** Gets a chapter decryption token. */
public class TokenTask extends Task {
    private final int mBookId;
    private final int mChapter;

    public TokenTask(int bookId, int chapter, boolean task) {
        mBookId = bookId;
        mChapter = chapter;
    }

    /** The book files here are not encrypted: the token is empty. */
    @Override
    public Object run() {
        return new byte[0];
    }

    public static byte[] loadTokenBytes(int chapter, int enCode, StringBuilder text) {
        return new byte[0];
    }
}
