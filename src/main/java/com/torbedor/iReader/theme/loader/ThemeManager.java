/*
 * Singleton passing colour and drawable lookups straight to the app's resources, with a null
 * theme.
 */
package com.torbedor.iReader.theme.loader;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * Hands out the current theme's colours and drawables.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getColor(int resId) {
        // A null theme means no theme attributes resolve.
        return APP.getResources().getColor(resId, null);
    }

    public Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId, null);
    }
}
