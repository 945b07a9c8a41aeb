/*
 * Validates a request to initialize the SDK and starts it at most once per process, then reports
 * the outcome to every registered listener. init checks the context, the process, earlier success,
 * an init already running, and three stored settings (lg_app_id, lg_app_name_v2, lg_app_channel).
 * Only when all checks pass does it set initializing, store the wrapped callback and hand off to
 * GameSdkCoreInit. runInitFlow chains the init steps in a TaskFlow, and CallbackStep receives the
 * stored callback. notifyInitSuccess or notifyInitFailed then clears initializing, notifies the
 * listeners and the stored callback once, and drops them. All state is static and shared, and
 * every method except getInitCallback locks the class.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.ProcessUtils;
import com.ss.union.game.sdk.common.util.SpUtils;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.common.util.logger.DebugLogger;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.crash.CrashCallbackWrapper;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;
import com.ss.union.game.sdk.core.base.init.step.AppContextStep;
import com.ss.union.game.sdk.core.base.init.step.CallbackStep;
import com.ss.union.game.sdk.core.base.init.step.ConfigStep;
import com.ss.union.game.sdk.core.base.init.step.CoreStep;
import com.ss.union.game.sdk.core.base.init.step.ExtraStep;
import com.ss.union.game.sdk.core.base.init.step.ModuleStep;
import com.ss.union.game.sdk.core.base.init.step.PluginStep;
import com.ss.union.game.sdk.core.base.init.step.SdkStartStep;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SDKInitController {
    /**
     * The callback from the accepted init call, wrapped by CrashCallbackWrapper. It is notified
     * after the listener list and then set to null, so it hears of a single outcome.
     */
    private static LGSdkInitCallback initCallback;
    /**
     * Listeners from addSdkInitCallback. Each one is told of the next success or failure, and then
     * the list is emptied, so a listener added after an outcome only hears of a later one.
     */
    private static List<LGSdkInitCallback> callbacks = new ArrayList<>();
    /**
     * True from an accepted init until a notify method runs; a further init call in that window
     * fails with code 2.
     */
    public static volatile boolean initializing = false;

    /**
     * Set only by notifyInitSuccess and never reset here, so every later init call fails with code
     * 3.
     */
    private static volatile boolean initialized = false;
    /**
     * Set at the very start of init, so it is true even when that call is rejected.
     */
    private static volatile boolean initCalled = false;

    /**
     * Leaves initialized untouched and clears initializing, so a later init call passes the state
     * checks again.
     */
    public static synchronized void notifyInitFailed(int errorCode, String errorMsg) {
        initializing = false;
        if (callbacks != null) {
            for (LGSdkInitCallback cb : callbacks) {
                if (cb != null) {
                    cb.onInitFailed(errorCode, errorMsg);
                }
            }
            callbacks.clear();
        }
        if (initCallback != null) {
            initCallback.onInitFailed(errorCode, errorMsg);
            initCallback = null;
        }

    }

    /**
     * Null listeners are ignored; adding the same listener twice makes it hear of the outcome
     * twice.
     */
    @Keep
    public static synchronized void addSdkInitCallback(LGSdkInitCallback cb) {
        if (cb != null) {
            callbacks.add(cb);
        }
    }

    /**
     * Runs only the application-context step, in the mode chosen by the true flag; any Throwable
     * from it stays inside this method.
     */
    static synchronized void runPreInit(Context context) {
        try {
            new TaskFlow()
                    .add(new AppContextStep(context.getApplicationContext(), true))
                    .start();
        } catch (Throwable e) {
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails reports its code and returns
     * without changing any state. For example, a second call made while the first is still
     * running, with all settings present, passes the context, process and success checks and stops
     * at the initializing check with code 2.
     */
    public static synchronized void init(Context context, LGSdkInitCallback lgSdkInitCallback) {
        LGSdkInitCallback sCallback;
        initCalled = true;
        // The callback is wrapped before any check, so each failure below is reported through the
        // wrapper.
        sCallback = new CrashCallbackWrapper().wrap(lgSdkInitCallback);
        if (context == null) {
            DebugLogger.d("init fail context = null");
            if (sCallback != null) {
                sCallback.onInitFailed(4, "参数错误 , context = null");
            }
            report.StartupTracker.trackInitResult("fail", "4", "参数错误 , context = null");

            report.StartupTracker.trackInitFinish("", false, 4, "参数错误 , context = null");
            return;
        }

        // A call from another process gets no callback; only the tracker records code 5.
        if (!ProcessUtils.isMainProcess(context)) {
            LogCoreUtils.logInit("Call init on non main process...");
            report.StartupTracker.trackInitResult("fail", "5", "非主进程调用");
            report.StartupTracker.trackInitFinish("", false, 5, "非主进程调用");
            return;
        }

        if (isInitialized()) {
            if (sCallback != null) {
                sCallback.onInitFailed(3, "初始化已成功重复调用");
            }
            report.StartupTracker.trackInitResult("fail", "3", "初始化已成功重复调用");
            report.StartupTracker.trackInitFinish("", false, 3, "初始化已成功重复调用");
            return;
        }

        if (initializing) {
            //初始化进行中
            if (sCallback != null) {
                sCallback.onInitFailed(2, "初始化过程中重复调用");
            }
            report.StartupTracker.trackInitResult("fail", "2", "初始化过程中重复调用");
            report.StartupTracker.trackInitFinish("", false, 2, "初始化过程中重复调用");
            return;
        }

        // Each setting is read with "" as the default, so a missing key and an empty value both
        // fail with code 4.
        String appId = SpUtils.getString(context, "lg_app_id", "");
        if (TextUtils.isEmpty(appId)) {
            if (sCallback != null) {
                sCallback.onInitFailed(4, "参数错误 , lg_app_id = null");
            }

            report.StartupTracker.trackInitResult("fail", "4", "参数错误 , lg_app_id = null");

            report.StartupTracker.trackInitFinish("", false, 4, "参数错误 , lg_app_id = null");
            return;
        }

        String appName = SpUtils.getString(context, "lg_app_name_v2", "");
        if (TextUtils.isEmpty(appName)) {
            if (sCallback != null) {
                sCallback.onInitFailed(4, "参数错误 , lg_app_name_v2 = null");
            }

            report.StartupTracker.trackInitResult("fail", "4", "参数错误 , lg_app_name_v2 = null");

            report.StartupTracker.trackInitFinish("", false, 4, "参数错误 , lg_app_name_v2 = null");
            return;
        }

        String channel = SpUtils.getString(context, "lg_app_channel", "");
        if (TextUtils.isEmpty(channel)) {
            if (sCallback != null) {
                sCallback.onInitFailed(4, "参数错误 , lg_app_channel = null");
            }
            report.StartupTracker.trackInitResult("fail", "4", "参数错误 , lg_app_channel = null");

            report.StartupTracker.trackInitFinish("", false, 4, "参数错误 , lg_app_channel = null");
            return;
        }

        // State changes only after every check has passed; runInitFlow later passes this stored
        // callback to CallbackStep.
        initializing = true;
        initCallback = sCallback;
        GameSdkCoreInit.init(context);
    }

    /**
     * initialized is set before anyone is notified, so a listener that calls isInitialized sees
     * true. Listeners are notified before the stored callback. The success is then tracked along
     * with the real-name status, and device anti-addiction handling runs only when the app config
     * turns it on.
     */
    public static synchronized void notifyInitSuccess(String appId, String appName, String channel, String pkgName) {
        initialized = true;
        initializing = false;
        ConfigStep.onInitSuccess();

        if (callbacks != null) {
            for (LGSdkInitCallback cb : callbacks) {
                if (cb != null) {
                    cb.onInitSuccess(appId, appName, channel, pkgName);
                }
            }
            callbacks.clear();
        }
        if (initCallback != null) {
            initCallback.onInitSuccess(appId, appName, channel, pkgName);
            initCallback = null;
        }

        HashMap<String, String> extra = new HashMap<>();
        extra.put("initialization_realname_status",
                report.RealNameStatus.getStatus());
        report.StartupTracker.trackInitResultWithExtra("success", "", "", extra);

        if (ConfigManager.AppConfig.isActiveDeviceAntiaddiction()) {
            LGSDKCore.dealDeviceRealNameVerified();
        }
    }


    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * The steps run in the order they are added, and ResultStep is the final step. CallbackStep
     * gets initCallback as it is at this moment, so it gets null if no accepted init has stored
     * one.
     */
    public static synchronized void runInitFlow(Context context) {
        TaskFlow flow = new TaskFlow();
        flow
                .add(new AppContextStep(context.getApplicationContext(), false))
                .add(new ConfigStep())
                .add(new SdkStartStep(context))
                .add(new ModuleStep())
                .add(new PluginStep());
        flow.add(new CoreStep());
        flow
                .add(new ExtraStep())
                .add(new CallbackStep(initCallback));
        flow
                .setFinalStep(new result.ResultStep())
                .start();
    }

    public static synchronized boolean isInitializing() {
        return initializing;
    }

    @Keep
    public static LGSdkInitCallback getInitCallback() {
        return initCallback;
    }

    public static synchronized boolean isInitCalled() {
        return initCalled;
    }
}
