package com.torbedor.iReader.Plug.Tts;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the text-to-speech engine (a device). It "speaks" a text by reporting its progress
 * through the text at the given speed, five times a second; its voices are a fixed list.
 */
public class TTSDevice {

    /** What the device reports while it speaks. */
    public interface Listener {
        void onProgress(int charIndex);

        void onDone();
    }

    public static final String[] LOCAL_VOICE_NAMES = {"本地女声", "本地男声"};
    public static final String[] LOCAL_VOICE_IDS = {"local_f", "local_m"};
    public static final String[] ONLINE_VOICE_NAMES = {"知性女声", "磁性男声", "童声"};
    public static final String[] ONLINE_VOICE_IDS = {"online_f", "online_m", "online_c"};

    private static final int TICK_MS = 200;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;

    public void speak(final String text, final int charsPerSecond, final Listener listener) {
        stop();
        final int[] ticks = {0};
        final int[] done = {0};
        mTick = new Runnable() {
            @Override
            public void run() {
                ticks[0]++;
                done[0] = Math.min(text.length(), ticks[0] * charsPerSecond * TICK_MS / 1000);
                listener.onProgress(done[0]);
                if (done[0] >= text.length()) {
                    mTick = null;
                    listener.onDone();
                } else {
                    mHandler.postDelayed(this, TICK_MS);
                }
            }
        };
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void stop() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }
}
