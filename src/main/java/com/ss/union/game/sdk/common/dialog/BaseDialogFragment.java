package com.ss.union.game.sdk.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.util.ResourceIdUtils;

/**
 * A dialog built from a layout looked up by name. The window follows the subclass: full screen or
 * not, cancelable, a dimmed or fully transparent background, the soft-input mode and the window
 * animation styles for entering and leaving. The back key goes to handleBackPressed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** The backdrop behind the pages unless the background is transparent. */
    private static final int DIM_BACKGROUND = Color.parseColor("#99000000");

    protected abstract String getLayoutName();

    protected boolean isDialogFullScreen() {
        return false;
    }

    protected void onPrepareWindow() {
    }

    protected void onSetupDialog() {
    }

    protected void onDialogShown() {
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    /** Shows the first page once the dialog's view exists. */
    protected abstract void showCurrentFragment();

    /** Whether a dialog recreated from saved state can show its page again. */
    protected boolean canRestoreFragment() {
        return false;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    /** The default for the back key: a cancelable dialog closes, any other keeps the key. */
    protected boolean handleBackPressed() {
        if (isDialogCancelable()) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    /** A window-animation style for showing; 0 keeps the theme's. */
    protected int getEnterAnimation() {
        return 0;
    }

    /** A window-animation style for leaving; 0 keeps the theme's. */
    protected int getExitAnimation() {
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), isDialogFullScreen()
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isDialogCancelable());
        dialog.setCanceledOnTouchOutside(isDialogCancelable());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return event.getAction() != KeyEvent.ACTION_UP || handleBackPressed();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onDialogShown();
            }
        });
        onSetupDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIdUtils.getLayoutId(getLayoutName()), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            onPrepareWindow();
            if (isDialogFullScreen()) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            window.setBackgroundDrawable(new ColorDrawable(isTransparentBackground() ? Color.TRANSPARENT : DIM_BACKGROUND));
            window.setSoftInputMode(getSoftInputMode());
            if (getEnterAnimation() != 0) {
                window.setWindowAnimations(getEnterAnimation());
            }
        }
        if (savedInstanceState == null) {
            showCurrentFragment();
        } else if (!canRestoreFragment()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        applyExitAnimation();
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        applyExitAnimation();
        super.dismissAllowingStateLoss();
    }

    private void applyExitAnimation() {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && getExitAnimation() != 0) {
            window.setWindowAnimations(getExitAnimation());
        }
    }
}
