package com.ss.union.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ss.union.game.sdk.common.dialog.MainDialog;
import com.torbedor.iReader.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: an activity in front, the SDK dialog on top of it, its views and the back key. */
public final class SdkPages {

    public final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds (the stub server answers on another thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK dialog shown last, or null when none shows. */
    public MainDialog top() {
        idle();
        MainDialog d = (MainDialog) activity.getFragmentManager().findFragmentByTag("MainDialog");
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        MainDialog d = top();
        if (d == null) return null;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (T) d.getDialog().getWindow().getDecorView().findViewById(id);
    }

    public void click(String idName) {
        view(idName).performClick();
        idle();
    }

    public void back() {
        Dialog d = top().getDialog();
        View decor = d.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
