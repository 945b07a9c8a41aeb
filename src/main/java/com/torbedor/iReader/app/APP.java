package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Static access to the app's context, resources, the activity in front and toasts.
 */
public class APP {

    /** True while an activity of the app is started (the app is in the foreground). */
    public static boolean sIsFontground;

    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    static void setCurrActivity(Activity activity) {
        sCurrActivity = new WeakReference<>(activity);
    }

    static void clearCurrActivity(Activity activity) {
        if (sCurrActivity.get() == activity) {
            sCurrActivity = new WeakReference<>(null);
        }
    }

    public static void showToast(String msg) {
        IreaderApplication.getInstance().runOnUiThread(() -> Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    /** Sends the message to the activity in front (an app activity passes it on to its screens). */
    public static void sendEmptyMessage(int what) {
        Activity activity = getCurrActivity();
        if (activity instanceof com.torbedor.iReader.app.ui.ActivityBase) {
            ((com.torbedor.iReader.app.ui.ActivityBase) activity).getHandler().sendEmptyMessage(what);
        }
    }

    public static void startActivity(android.content.Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }
}
