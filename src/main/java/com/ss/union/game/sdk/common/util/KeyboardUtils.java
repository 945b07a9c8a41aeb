/*
 * Hides the soft keyboard and watches a window for it to open or close. register attaches a
 * KeyboardWatcher to the window's decor view. On each layout pass the watcher compares the visible
 * frame with the root view's height and calls the listener only when the shown or hidden state
 * flips. release detaches the watcher and is the only way to stop its callbacks.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard: hiding it, and watching a window for it to open or close. */
public class KeyboardUtils {

    public interface OnKeyboardChangeListener {
        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    /**
     * Watches the window's visible frame: when more than a fifth of the window's height is covered
     * from below, the keyboard counts as shown.
     */
    public static class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View decor;
        private final OnKeyboardChangeListener listener;
        /**
         * Starts false, so a keyboard that is already open at registration is reported on the
         * first layout pass.
         */
        private boolean showing;

        KeyboardWatcher(View decor, OnKeyboardChangeListener listener) {
            this.decor = decor;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            // The height hidden below the visible frame: with a root 2000 px high and
            // visible.bottom at 1200, covered is 800.
            int covered = decor.getRootView().getHeight() - visible.bottom;
            // Integer fifth of the root height: 800 > 2000 / 5 = 400, so the keyboard counts as
            // shown.
            boolean shown = covered > decor.getRootView().getHeight() / 5;
            // Only a change of state calls the listener; repeated layouts in the same state call
            // nothing.
            if (shown != showing) {
                showing = shown;
                if (shown) {
                    listener.onKeyboardShown(covered);
                } else {
                    // A hidden keyboard is always reported with height 0.
                    listener.onKeyboardHidden(0);
                }
            }
        }

        public boolean isShowing() {
            return showing;
        }

        public void release() {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public static KeyboardWatcher register(Context context, Window window, OnKeyboardChangeListener listener) {
        if (window == null || listener == null) {
            // A null window or listener registers nothing and returns null, so a caller must check
            // before calling release.
            return null;
        }
        KeyboardWatcher watcher = new KeyboardWatcher(window.getDecorView(), listener);
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(watcher);
        return watcher;
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The activity must not be null, since getSystemService is called on it before this check;
        // a null view just does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
