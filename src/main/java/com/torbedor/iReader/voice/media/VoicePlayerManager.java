package com.torbedor.iReader.voice.media;

/** Plays audiobooks. */
public class VoicePlayerManager {
    private static final VoicePlayerManager sInstance = new VoicePlayerManager();

    public static VoicePlayerManager getInstance() {
        return sInstance;
    }

    /** Stops an audiobook playing (none plays here). */
    public void stopPlay() {
        VoicePlayer.getInstance().setPlayState(4, false);
    }
}
