/*
 * Turns activity start and stop callbacks into an app-level foreground/background state and into
 * analytics events. track must register the shared callback object on the Application before
 * anything is counted. Each start increments startedActivityCount and records the activity's hash,
 * and each stop of a recorded activity decrements it. Reaching zero outside a configuration change
 * sets isAppRunningInBackground, notifies the registered AppRunningStateMonitors and dispatches
 * APP_INACTIVE. bkgActivityHashCode remembers the activity whose stop caused this, so only its
 * return dispatches APP_ACTIVE, and a destroy with no started activity left dispatches
 * APP_TERMINATE.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.APCore;
import com.idejian.event.EventCode;
import com.idejian.event.EventDispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class AppLifecycleTracker {
    private static final String TAG = "AppLifecycleTracker";
    /**
     * Hash of the activity whose stop last sent the app to the background. It becomes -1 once its
     * return was reported or the app terminated, and starts at 0.
     */
    private static int bkgActivityHashCode;

    private static final AtomicInteger startedActivityCount = new AtomicInteger(0);
    /**
     * Starts false, so the very first activity start does not call onEnterForeground; monitors
     * hear of foreground only after a background transition.
     */
    private static final AtomicBoolean isAppRunningInBackground = new AtomicBoolean(false);

    public interface AppRunningStateMonitor {
        void onEnterBackground();

        void onEnterForeground();
    }

    public static boolean isAppRunningInBackground() {
        return isAppRunningInBackground.get();
    }

    /**
     * Lets onActivityStopped ignore stops of activities whose start was not seen, such as ones
     * already started when track ran. It also lets onActivityDestroyed tell that no started
     * activity remains.
     */
    private static final HashSet<Integer> startedActivityHashCodes = new HashSet<>();
    private static final Map<String, AppRunningStateMonitor> appRunningStateMonitorsMap = new HashMap<>();

    public static void registerAppRunningStateMonitor(String key, AppRunningStateMonitor monitor) {
        // A repeated key replaces the earlier monitor, so each key maps to at most one monitor.
        appRunningStateMonitorsMap.put(key, monitor);
    }

    public static void unregisterAppRunningStateMonitor(String key) {
        if (appRunningStateMonitorsMap.containsKey(key)) {
            appRunningStateMonitorsMap.remove(key);
        }
    }

    /**
     * 回调方式监听应用的前后台变化
     */
    public static void track(Context ctx) {
        LogUtils.i(TAG, "context  ： " + ctx);
        // An Application is used directly; any other context is cast through its application
        // context, and a null context registers nothing.
        if (ctx instanceof Application) {
            ((Application) ctx).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else if (ctx != null && ctx.getApplicationContext() != null) {
            ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }


    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.i(TAG, "lifecycleCallbacks → onActivityStarted → Activity ： " + activity);
            if (activity == null) return;
            if (startedActivityCount.incrementAndGet() > 0) {
                // getAndSet(false) fires onEnterForeground only on the change from background, not
                // on every start.
                if (isAppRunningInBackground.getAndSet(false)) {
                    for (String key : appRunningStateMonitorsMap.keySet()) {
                        AppRunningStateMonitor m = appRunningStateMonitorsMap.get(key);
                        if (m != null) {
                            m.onEnterForeground();
                        }
                    }
                }
                // 最后一个关闭的Activity就是触发事件上报的Activity，启动的上报
                if (bkgActivityHashCode == activity.hashCode()) {
                    LogUtils.d(TAG, "开始上报应用进入前台事件。。。。");
                    // If activity X with hash 42 was the last one stopped, bkgActivityHashCode is
                    // 42. Starting X again dispatches APP_ACTIVE and resets it to -1, while
                    // starting a different activity dispatches nothing.
                    EventDispatcher.dispatch(EventCode.APP_ACTIVE,
                            ParamsBuilder.build(new String[]{"appId"},
                            new Object[]{CoreUtils.getAppId(APCore.getContext())}));
                    bkgActivityHashCode = -1;
                }
            }
            startedActivityHashCodes.add(activity.hashCode());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.i(TAG, "lifecycleCallbacks → onActivityStopped → Activity ： " + activity);
            if (activity == null) return;
            // The && short-circuits, so the count is decremented only for activities whose start
            // was recorded; an activity stopped to be recreated for a configuration change does not
            // send the app to the background.
            if (startedActivityHashCodes.contains(activity.hashCode()) &&
                    startedActivityCount.decrementAndGet() <= 0 && !activity.isChangingConfigurations()) {
                // getAndSet(true) notifies monitors only on the first change to background;
                // APP_INACTIVE below is dispatched every time this branch runs.
                if (!isAppRunningInBackground.getAndSet(true)) {
                    for (String key : appRunningStateMonitorsMap.keySet()) {
                        AppRunningStateMonitor m = appRunningStateMonitorsMap.get(key);
                        if (m != null) {
                            m.onEnterBackground();
                        }
                    }
                }
                //最后一个关闭的Activity就是触发事件上报的Activity，放入变量中，用于启动后上报
                bkgActivityHashCode = activity.hashCode();
                LogUtils.d(TAG, "开始上报应用进入 后台事件。。。。");
                EventDispatcher.dispatch(EventCode.APP_INACTIVE,
                        ParamsBuilder.build(new String[]{"appId"},
                        new Object[]{CoreUtils.getAppId(APCore.getContext())}));
                LogUtils.i(TAG, "lifecycleCallbacks → onActivityStopped → app in background.");
            }
            // Removed whether or not the app went to background, so the set holds only activities
            // that are currently started.
            startedActivityHashCodes.remove(activity.hashCode());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        // APP_TERMINATE fires on any destroy, but one for a configuration change, while no started
        // activity is tracked, so it can fire more than once. Resetting the hash stops a later start
        // from reporting APP_ACTIVE.
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Unlike the stop path, this checks the hash set rather than startedActivityCount, so
            // it does not depend on whether the count was decremented.
            if (startedActivityHashCodes.size() == 0 && !activity.isChangingConfigurations()) {
                LogUtils.d(TAG, "开始上报应用退出事件。。。。");
                EventDispatcher.dispatch(EventCode.APP_TERMINATE,
                        ParamsBuilder.build(new String[]{"appId"},
                        new Object[]{CoreUtils.getAppId(APCore.getContext())}));
                bkgActivityHashCode = -1;
            }
        }
    };

}


// EOF
