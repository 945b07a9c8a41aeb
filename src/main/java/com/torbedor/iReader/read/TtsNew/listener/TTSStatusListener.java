/*
 * A single callback for each change of the player's status.
 */
package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/** Player state changes. */
public interface TTSStatusListener {
    void onStatusChanged(TTSStatus status);
}
