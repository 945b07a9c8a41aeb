package com.torbedor.iReader.Plug.Tts;

/** The states of the text-to-speech player. */
public enum TTSStatus {
    Inited, Play, Pause, Stop
}
