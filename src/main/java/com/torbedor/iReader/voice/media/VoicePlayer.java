package com.torbedor.iReader.voice.media;

/** The audio player service state. */
public class VoicePlayer {
    private static final VoicePlayer sInstance = new VoicePlayer();
    private int mState;

    public static VoicePlayer getInstance() {
        return sInstance;
    }

    /** 4 closes the player service. */
    public void setPlayState(int state, boolean notify) {
        mState = state;
    }
}
