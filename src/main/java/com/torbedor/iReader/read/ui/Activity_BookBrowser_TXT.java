package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/** The reader page (issue 8 writes it; only the key the listening page uses is here). */
public class Activity_BookBrowser_TXT extends ActivityBase {
    /** The listened position the reader opens at. */
    public static final String KEY_TTS_POSITION = "ttsPosition";
}
