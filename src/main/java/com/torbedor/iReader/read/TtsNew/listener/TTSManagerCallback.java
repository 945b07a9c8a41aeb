/*
 * Callbacks from the player to the screen; TTSManager in this document calls onStatusChanged,
 * onVoiceChanged, onChapterStart, onMessage and onSpeedChanged.
 */
package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/** What the player tells the screen. */
public interface TTSManagerCallback {
    void onStatusChanged(TTSStatus status);

    void onVoiceChanged();

    void setOnlineVoices(String[] voiceNames, String[] voiceIds);

    String[] getOnlineVoiceNames();

    String[] getOnlineVoiceIds();

    void onVoiceStatusChanged(int percent);

    void onChapterStart();

    void onPlayProgress(int charIndex);

    void onStateCode(int code);

    void onMessage(String message);

    void onSpeedChanged(int speed);
}
