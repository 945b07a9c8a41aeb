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
        android.os.Handler handler = getCurrHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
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

    /** Where the book being opened was opened from, and its billboard (for the reader's events). */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;

    /**
     * The handler of the activity in front: an app activity passes a message on to its shown screens
     * (see {@link com.torbedor.iReader.app.ui.ActivityBase#getHandler}); another activity's handler
     * only runs what is posted. Null when no activity is in front.
     */
    public static android.os.Handler getCurrHandler() {
        Activity activity = getCurrActivity();
        if (activity instanceof com.torbedor.iReader.app.ui.ActivityBase) {
            return ((com.torbedor.iReader.app.ui.ActivityBase) activity).getHandler();
        }
        return activity == null ? null : new android.os.Handler(android.os.Looper.getMainLooper());
    }

    private static android.app.ProgressDialog sProgressDialog;

    /** Shows a progress dialog over the activity in front. */
    public static void showProgressDialog(String msg) {
        hideProgressDialog();
        Activity activity = getCurrActivity();
        if (activity != null && !activity.isFinishing()) {
            sProgressDialog = new android.app.ProgressDialog(activity);
            sProgressDialog.setMessage(msg);
            sProgressDialog.show();
        }
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    /** A dialog with the array's buttons (the last one is 12, the first 11); 1 when dismissed. */
    public static void showDialog(String title, String msg, int buttonsRes, com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener listener, Object usr) {
        Activity activity = getCurrActivity();
        if (activity == null) {
            return;
        }
        String[] buttons = getResources().getStringArray(buttonsRes);
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setOnCancelListener(d -> listener.onEvent(1, usr));
        b.setNegativeButton(buttons[0], (d, w) -> listener.onEvent(11, usr));
        b.setPositiveButton(buttons[buttons.length - 1], (d, w) -> listener.onEvent(12, usr));
        b.show();
    }
}
