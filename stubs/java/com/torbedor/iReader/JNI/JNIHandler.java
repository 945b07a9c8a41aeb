package com.torbedor.iReader.JNI;

import android.os.Handler;

/** Stand-in for the reading engine's native core: the handler its events go to. */
public interface JNIHandler {
    Handler getHandler();
}
