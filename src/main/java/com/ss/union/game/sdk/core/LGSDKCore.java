/*
 * Static entry point for the SDK that holds no state of its own and forwards each call to the
 * controller or manager singleton behind it. Init and its state queries go to SDKInitController,
 * anti-addiction and real-name calls go to their managers, and AppLog listener registration goes
 * to AppLogManager. start times the init flow and reports the duration. triggerCrash raises a test
 * exception later, on the caller's looper.
 */
package com.ss.union.game.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ss.union.game.sdk.core.antiAddiction.callback.LGAntiAddictionResultCallback;
import com.ss.union.game.sdk.core.applog.AppLogAbConfigGetListener;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.applog.AppLogOaidListener;
import com.ss.union.game.sdk.core.base.init.provider.SDKInitController;
import com.ss.union.game.sdk.core.base.personalProtection.LGPersonalProtectionServiceImpl;
import com.ss.union.game.sdk.core.debug.IDebugService;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;
import com.ss.union.game.sdk.core.realName.LGRealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameManager;

import antiaddiction.AntiAddictionManager;
import debug.DebugServiceProvider;
import startup.StartupTracker;

public final class LGSDKCore {
    @Keep
    public static final String SDK_TYPE = "distribution_sdk";

    /**
     * Private constructor, because the class has only static members.
     */
    private LGSDKCore() {
    }

    /**
     * 设置Sdk初始化回调
     */
    @Deprecated
    public static void addSdkInitCallback(LGSdkInitCallback sdkInitCallback) {
        SDKInitController.addSdkInitCallback(sdkInitCallback);
    }

    /**
     * 由外部调用触发实名处理
     */
    public static void dealDeviceRealNameVerified() {
        AntiAddictionManager.getInstance().onDeviceRealNameVerified();
    }

    /**
     * 获取DebugService
     */
    public static IDebugService getDebugService() {
        return DebugServiceProvider.getDebugService();
    }

    /**
     * 获取 PersonalProtectionService
     */
    public static LGPersonalProtectionServiceImpl getPersonalProtectionService() {
        return LGPersonalProtectionServiceImpl.getInstance();
    }

    /**
     * 获取Sdk的RealNameManager
     */
    public static LGRealNameManager getRealNameManager() {
        return RealNameManager.getInstance();
    }

    /**
     * 是否调用了sdk的init方法
     */
    public static boolean hasCallSdkInit() {
        // Reports only that init was called; whether it is still running or has succeeded is read
        // separately through isSdkInitInProgress and isSdkInitSuccess.
        return SDKInitController.isInitCalled();
    }

    public static void init(Context context, @NonNull LGSdkInitCallback initCallback) {
        // initCallback must be non-null, because onInitAdPrivacyConfig is called on it directly.
        // That call runs synchronously, so whatever the callback does there finishes before
        // SDKInitController.init begins.
        initCallback.onInitAdPrivacyConfig();
        SDKInitController.init(context, initCallback);
    }

    /**
     * init方法流程是否正在初始化中
     */
    public static boolean isSdkInitInProgress() {
        return SDKInitController.isInitializing();
    }

    /**
     * 是否初始化成功
     *
     * @return 是否初始化成功
     */
    public static boolean isSdkInitSuccess() {
        return SDKInitController.isInitialized();
    }

    /**
     * 是否是发布版本
     *
     * @return 是否是发布版本
     */
    @Keep
    public static boolean isDistributionSdk() {
        // Hard-coded to true in this class. @Keep preserves it, like SDK_TYPE, through code
        // shrinking.
        return true;
    }

    public static void registerAbConfigGetListener(AppLogAbConfigGetListener abConfigGetListener) {
        AppLogManager.getInstance().registerAbConfigGetListener(abConfigGetListener);
    }

    /**
     * 注册监听
     */
    public static void registerOaIdListener(AppLogOaidListener listener) {
        AppLogManager.getInstance().registerOaidListener(listener);
    }

    public static void setLGAntiAddictionResultCallback(LGAntiAddictionResultCallback lgAntiAddictionResultCallback) {
        AntiAddictionManager.getInstance().setResultCallback(lgAntiAddictionResultCallback);
    }

    public static void start(Context context) {
        StartupTracker.markStart();

        // Measures wall-clock milliseconds around the synchronous runInitFlow call only. If the
        // call starts at 1000 and returns at 1250, 250 is reported.
        long startTime = System.currentTimeMillis();
        SDKInitController.runInitFlow(context);
        long endTime = System.currentTimeMillis();

        StartupTracker.reportStartDuration(endTime - startTime);
    }

    /**
     * 触发一次测试崩溃
     */
    public static void triggerCrash() {
        // new Handler() binds to the calling thread's Looper, so the caller needs one. The
        // NullPointerException is thrown later, when that looper runs the runnable, not inside
        // triggerCrash.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                throw new NullPointerException("test crash");
            }
        });
    }
}
