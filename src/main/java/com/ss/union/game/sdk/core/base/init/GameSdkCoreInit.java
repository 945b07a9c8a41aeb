/*
 * Performs the SDK's one-time start-up in two separate stages, each a synchronized static method
 * guarded by its own volatile flag so that repeated calls return at once. init sets up the shared
 * context, configuration, debug logging, app ids, working directories and the video player.
 * delayInit copies the common parameters from LGSDKParam into both the network client's request
 * parameters and the event JSON headers. delayInit does not check whether init has run, so callers
 * decide the order of the two stages.
 */
package com.ss.union.game.sdk.core.base.init;

import android.content.Context;

import com.ss.union.game.sdk.common.net.NetworkClient;
import com.ss.union.game.sdk.common.util.logger.DebugLogger;
import com.ss.union.game.sdk.common.util.FileUtils;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.utils.LGSDKParam;

import playerlog.PlayerLogger;

import java.util.Map;

import initlogger.InitLogger;
import initmodule.InitModuleManager;

public final class GameSdkCoreInit {
    private GameSdkCoreInit() {
    }

    /**
     * Set only as the last step of init, so if any earlier step throws, the flag stays false and
     * the next call reruns the whole sequence.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean delayInitialized = false;

    /**
     * Creates the network client with the id from AppIdManager.sdkDemoAid(), then registers each
     * common parameter from LGSDKParam; an empty map leaves the client with no extra parameters.
     */
    private static void applyCommonParams(Context context) {
        NetworkClient.init(context, AppIdManager.sdkDemoAid());
        Map<String, String> commonParams = LGSDKParam.commonParam();
        if (commonParams.size() > 0) {
            for (Map.Entry<String, String> params : commonParams.entrySet()) {
                if (params != null) {
                    NetworkClient.addCommonParam(params.getKey(), params.getValue());
                }
            }
        }
    }

    /**
     * Reads the same parameter map as applyCommonParams, but writes each entry into the shared
     * EventJSONHeaders instance after initialising PageStater with a null second argument.
     */
    private static void applyEventHeaders(Context context) {
        PageStater.init(context, null);
        Map<String, String> commonParams = LGSDKParam.commonParam();
        if (commonParams.size() > 0) {
            for (Map.Entry<String, String> params : commonParams.entrySet()) {
                if (params != null) {
                    EventJSONHeaders.getInstance().update(params.getKey(), params.getValue());
                }
            }
        }

    }

    /**
     * The network client is set up before the event headers, and the flag is set only after both,
     * so a failure in either stage allows a retry.
     */
    public synchronized static void delayInit(Context context){
        if(delayInitialized){
            return;
        }
        applyCommonParams(context);
        applyEventHeaders(context);
        delayInitialized = true;
    }

    public synchronized static void init(final Context context) {
        if (initialized) {
            return;
        }
        ContextHolder.init(context);
        // ConfigManager must be initialised first, because the next two lines and the video player
        // builder read ConfigManager.AppConfig.
        ConfigManager.init();
        DebugLogger.debugEnabled = ConfigManager.AppConfig.isDebug();
        DebugLogger.tagPrefix = ConfigManager.AppConfig.loggerPrefix() + "-1042";
        // Sends every message from the init module to DebugLogger at error level under a fixed
        // tag.
        InitModuleManager.getInstance().setLogger(new InitLogger() {
            @Override
            public void log(String msg) {
                DebugLogger.e("LG_Init（初始化模块）", msg);
            }
        });
        AppIdManager.init();
        com.ss.union.game.sdk.common.util.AppUtils.init(context);
        FileUtils.initDirs(".LGSDK/", ".sys/");
        // The player logger's isOpen reads DebugLogger.debugEnabled on every call, so a later
        // change to that flag also switches player logging on or off.
        com.ss.union.game.sdk.core.video.VideoManager.init(new mediaplayer.PlayerConfig.Builder()
                .context(context)
                .useTextureView(ConfigManager.AppConfig.isUseTextureView())
                .logger(new PlayerLogger.LogPrinter() {
                    @Override
                    public boolean isOpen() {
                        return DebugLogger.debugEnabled;
                    }

                    @Override
                    public void log(String tag, String msg) {
                        DebugLogger.e(tag, msg);
                    }
                })
                .build());
        initialized = true;
    }
}
