package com.torbedor.iReader.app;

/** Shared keys. */
public class CONSTANT {
    public static final String TTS_VOICE_FIX_KEY = "tts_voice_fix_key";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
}
