package com.torbedor.iReader.JNI.ui;

/** Stand-in for the reading engine's native core: where it asks for a chapter's decryption token. */
public interface JNITokenLoader {
    byte[] loadToken(int chapter, int enCode);
}
