package com.ss.union.game.sdk.common.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.ss.union.game.sdk.common.util.GlobalContext;
import com.ss.union.game.sdk.common.util.logger.DebugLogger;

/**
 * Shows a page in a new MainDialog over the activity in front (tracked by GlobalContext).
 */
public class OperationBuilder {

    /** How the dialog's window comes in and goes. */
    public enum Animation {
        DEFAULT(0), NONE(1), LEFT(2), RIGHT(3), BOTTOM(4), TOP(5);

        public final int type;

        Animation(int type) {
            this.type = type;
        }
    }

    private final BaseFragment fragment;
    private boolean fullScreen;

    public OperationBuilder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** A full-screen page comes in from the right like a new screen; other pages just appear. */
    public OperationBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public void show() {
        Activity activity = GlobalContext.getTopActivity();
        if (activity == null) {
            DebugLogger.e("OperationBuilder", "no activity in front to show " + fragment.getClass().getSimpleName());
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putInt(MainDialog.flowAnimation, fullScreen ? Animation.RIGHT.type : Animation.DEFAULT.type);
        MainDialog dialog = new MainDialog();
        dialog.setArguments(arguments);
        dialog.setCurrentFragment(fragment);
        dialog.show(activity.getFragmentManager(), "MainDialog");
    }
}
