package com.ap.android.trunk.sdk.ad.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.AdService;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;

/**
 * Stand-in for the ad SDK's native video view: a placeholder whose label shows the play state and mute;
 * a play runs for the given duration and then finishes unless paused.
 */
public class APAdNativeVideoView extends FrameLayout {

    private final TextView label;
    private final String title;
    private final long durationMs;
    private APAdNativeVideoViewListener listener;
    private String stateText = "未播放";
    private boolean muted;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            changeState(APAdNativeVideoState.FINISHED, "播放完成");
            if (listener != null) listener.onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView.this);
        }
    };

    public APAdNativeVideoView(Context context, String title, long durationMs) {
        super(context);
        this.title = title;
        this.durationMs = durationMs;
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight(120);
        setBackgroundColor(Color.parseColor("#263238"));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateLabel();
    }

    public void setApAdNativeVideoViewListener(APAdNativeVideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Playback is only a timer: any pending finish is dropped and a new one set for the full
     * durationMs, so a play after pause starts the whole length again rather than resuming.
     */
    public void play() {
        AdService.MAIN.removeCallbacks(finish);
        changeState(APAdNativeVideoState.PLAYING, "播放中");
        AdService.MAIN.postDelayed(finish, durationMs);
    }

    public void pause() {
        AdService.MAIN.removeCallbacks(finish);
        changeState(APAdNativeVideoState.PAUSED, "播放暂停");
    }

    /**
     * Mute changes only the label text, as no sound is played.
     */
    public void setMute(boolean mute) {
        muted = mute;
        updateLabel();
    }

    private void changeState(int state, String text) {
        stateText = text;
        updateLabel();
        if (listener != null) listener.onAPAdNativeVideoViewDidChangeState(this, new APAdNativeVideoState(state));
    }

    private void updateLabel() {
        label.setText("▶ " + title + " · " + stateText + (muted ? " · 静音" : ""));
    }
}
