/*
 * Holds the application context and a weak reference to the activity most recently created or
 * resumed. init stores the context and registers lifecycle callbacks that move that reference as
 * activities come and go, and getTopActivity reads it back while hiding a finishing activity.
 * DensityUtil, ToastUtil, LoadingDialogUtils and the other helpers read these statics, so init
 * must run before them.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The SDK's application context, and the activity in front, which the SDK tracks itself through
 * activity lifecycle callbacks registered by init.
 */
public class GlobalContext {

    private static Context sContext;
    /**
     * Weak, so tracking an activity does not keep it alive after it is gone; it starts empty.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    public static Context getContext() {
        return sContext;
    }

    public static synchronized void init(Context context) {
        // A second call with the same application returns here, so the callbacks are registered
        // only once for that context.
        if (context == null || sContext == context.getApplicationContext()) {
            return;
        }
        // An activity passed in counts as the front one at once, since the callbacks only see
        // activities created or resumed after they are registered.
        if (context instanceof Activity) {
            sTopActivity = new WeakReference<>((Activity) context);
        }
        sContext = context.getApplicationContext();
        // Callbacks need an Application; any other context leaves the front activity as set above
        // and never updates it.
        if (sContext instanceof Application) {
            ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed activity is the tracked one, so an older
                    // activity dying behind the front one leaves the reference in place.
                    if (sTopActivity.get() == activity) {
                        sTopActivity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    /** The activity in front, or null when none is alive. */
    public static Activity getTopActivity() {
        Activity activity = sTopActivity.get();
        // A finishing activity is reported as null, so callers do not show dialogs on a screen
        // that is closing.
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
