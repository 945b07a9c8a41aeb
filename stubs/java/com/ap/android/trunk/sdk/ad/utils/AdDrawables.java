package com.ap.android.trunk.sdk.ad.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for the ad SDK's drawables: a button background, blue when enabled, grey when disabled.
 */
public class AdDrawables {

    public static Drawable getButtonBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, solid(Color.parseColor("#BDBDBD")));
        states.addState(new int[]{}, solid(Color.parseColor("#1E88E5")));
        return states;
    }

    private static Drawable solid(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(8);
        return d;
    }
}
