package com.ap.android.trunk.sdk.ad.nativ;

/**
 * Stand-in for the ad SDK's native video state: 0 failed, 2 playing, 3 finished, 4 paused.
 */
public class APAdNativeVideoState {

    public static final int FAILED = 0;
    public static final int PLAYING = 2;
    public static final int FINISHED = 3;
    public static final int PAUSED = 4;

    private final int state;

    public APAdNativeVideoState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
