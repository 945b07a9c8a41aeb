package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.AppLifecycleTracker;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.galtedor.adsdk.GaltedorSDK;
import com.ss.union.game.sdk.common.util.GlobalContext;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.AdMediationInit;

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

    private int mStartedCount;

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
                APP.sIsFontground = ++mStartedCount > 0;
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
                APP.sIsFontground = --mStartedCount > 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                APP.clearCurrActivity(activity);
                AccountHelper.onActivityDestroyed(activity);
            }
        });
        ToastExceptionHandler.init();
        GaltedorSDK.init(this);
        AdMediationInit.start(this);
        registerNetChangeRelay();
        APCore.setContext(this);
        APCore.setAppId(getPackageName(), true);
        APCore.initSdk(() -> LogUtils.i("IreaderApplication", "AP SDK initialized, config " + APCore.getConfigId()));
        AppLifecycleTracker.track(this);
        GlobalContext.init(this);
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

    /** The app's own broadcast that the network changed; the pages that reload on reconnect listen for it. */
    public static final String ACTION_NET_CHANGE = "com.torbedor.iReader.net.change";

    /** Relays the system's connectivity changes as {@link #ACTION_NET_CHANGE}, to this app only. */
    @SuppressWarnings("deprecation")
    private void registerNetChangeRelay() {
        android.content.BroadcastReceiver relay = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                sendBroadcast(new android.content.Intent(ACTION_NET_CHANGE).setPackage(getPackageName()));
            }
        };
        android.content.IntentFilter filter = new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(relay, filter, android.content.Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(relay, filter);
        }
    }
}
