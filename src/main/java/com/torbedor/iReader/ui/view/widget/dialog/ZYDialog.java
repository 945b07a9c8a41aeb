/*
 * Builds app dialogs through a builder that gathers window settings and applies them to the new
 * dialog's window at create time. newDialog returns a fresh Builder whose setters chain. create
 * makes a dialog with the chosen theme, then sets its format, animation, gravity, dim, optional
 * transparent background and width. create does not show the dialog.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** The app dialog, built with its window settings. */
public class ZYDialog extends Dialog {

    /** Builds a dialog: theme, window format, animation, gravity, transparency, dim and width. */
    public static class Builder {
        private final Context mContext;
        private int mTheme;
        private int mFormat;
        private int mAnimation;
        /**
         * Unset values keep these defaults: centred, half dim and wrapped width; theme, format and
         * animation stay 0.
         */
        private int mGravity = Gravity.CENTER;
        private boolean mTransparent;
        private float mDim = 0.5f;
        private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mFormat = format;
            return this;
        }

        public Builder setAnimationId(int animation) {
            mAnimation = animation;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setDimAmount(float dim) {
            mDim = dim;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWidth = width;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(mContext, mTheme);
            Window window = dialog.getWindow();
            // Without a window no settings apply, and the dialog is returned as built.
            if (window != null) {
                window.setFormat(mFormat);
                window.setWindowAnimations(mAnimation);
                window.setGravity(mGravity);
                window.setDimAmount(mDim);
                // Only true replaces the background; false leaves the window's background as it
                // was.
                if (mTransparent) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Height always wraps its content; for example,
                // setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT) gives a full-width
                // dialog as tall as its content.
                window.setLayout(mWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }

    /**
     * Private, so only the Builder makes these dialogs.
     */
    private ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }
}
