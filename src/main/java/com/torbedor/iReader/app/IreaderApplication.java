package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;

/**
 * The reader's Application: starts what the app needs at launch and keeps track of the
 * activity in front.
 */
public class IreaderApplication extends Application {

    private static IreaderApplication sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                APP.setCurrActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                APP.setCurrActivity(activity);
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
                APP.clearCurrActivity(activity);
            }
        });
        ToastExceptionHandler.init();
        com.ss.union.game.sdk.common.util.GlobalContext.init(this);
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void post(Runnable r) {
        mMainHandler.post(r);
    }

    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
