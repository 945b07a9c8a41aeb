package com.torbedor.iReader.Plug.Tts;

/** Which way text is read from a position: the text from it on, or the text before it. */
public enum LoadDirction {
    next_here, pre
}
