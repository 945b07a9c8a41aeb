package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/** The answer to a request for text to read. */
public interface ContentCallback {
    void onContent(JNIPositionContent[] content);

    void onError(int code, String message, Object obj);

    void onTokenNeeded();

    void onRetry(int playChapter, int needChapter);
}
