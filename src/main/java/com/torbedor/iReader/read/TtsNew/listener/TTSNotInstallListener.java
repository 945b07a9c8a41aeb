package com.torbedor.iReader.read.TtsNew.listener;

/** Told when the speech plugin is not installed. */
public interface TTSNotInstallListener {
    void onNotInstall();
}
