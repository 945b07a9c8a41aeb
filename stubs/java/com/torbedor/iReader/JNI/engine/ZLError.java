package com.torbedor.iReader.JNI.engine;

/** Stand-in for the reading engine's native core: an error code. */
public class ZLError {
    public int code;
}
