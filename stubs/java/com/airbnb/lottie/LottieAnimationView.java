/*
 * Stand-in for Lottie's animation view (com.airbnb.android:lottie): its endless loading animation
 * would move Robolectric's looper clock on by itself, frame after frame, so the host's timers (the
 * listening player's) would run away. It checks the animation resource is there and shows a plain
 * grey dot in its place (no animation).
 */
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.LTGRAY);
        setImageDrawable(dot);
    }

    public void setAnimation(int rawRes) {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            in.read();
        } catch (IOException e) {
            throw new IllegalArgumentException("no animation " + rawRes, e);
        }
    }

    public void setRepeatCount(int count) {
    }

    public void setRepeatMode(int mode) {
    }

    public void playAnimation() {
    }
}
