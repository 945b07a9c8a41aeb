/*
 * Callback invoked with one boolean, get, when the theme changes.
 */
package com.torbedor.iReader.theme.listener;

public interface OnThemeChangedListener {
    void onThemeChanged(boolean get);
}
