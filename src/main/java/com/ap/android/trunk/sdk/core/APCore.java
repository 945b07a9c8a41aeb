/*
 * Holds process-wide SDK state in static fields and drives SDK startup. initSdk stores the
 * callback and installs ConfigFetchListener on the default config center. It then asks the center
 * to fetch at once and starts AppInitializer. onConfigReady records the config id, flushes queued
 * events and fires the init callback only the first time. onConfigFetched records the id, reports
 * a fetch-config status event and pushes the parsed resource list into ConfigRepository.
 */
package com.ap.android.trunk.sdk.core;

import android.content.Context;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.Config;
import com.ap.android.trunk.sdk.core.utils.AppInitializer;
import com.ap.android.trunk.sdk.core.utils.ConfigInfo;
import com.ap.android.trunk.sdk.core.utils.ContextProvider;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.SdkInitCallback;
import com.ap.android.trunk.sdk.core.utils.SharedPrefsUtils;
import com.idejian.event.EventCode;
import com.idejian.event.EventReporter;
import com.idejian.remote.config.ConfigCenterHolder;
import com.idejian.remote.config.ConfigListener;
import com.idejian.resource.ConfigItem;
import com.idejian.storage.config.ConfigRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class APCore {

    /**
     * Set from the config center in both onConfigReady and onConfigFetched; it stays null until
     * the first of them runs.
     */
    static String configId;

    public static String getConfigId() {
        return configId;
    }

    private static Context context;
    private APCore() {
    }


    @Keep
    public static Context getContext() {
        // A null context triggers the fallback in setContext, so the first read can fill the field
        // from ContextProvider; it still returns null when neither source has a context.
        if (context == null) {
            APCore.setContext(null);
        }
        return context;
    }

    private static String appId;
    private static final String LOG_TAG = "APCore";
    private static APDeviceParamsController deviceParamsController;
    // sdk 唯一标识符
    static String sessionId = UUID.randomUUID().toString();
    /**
     * getInitSdkState returns this live object, so callers see it turn true once onConfigReady
     * runs. getAndSet there makes that change and the callback happen once, even if ready arrives
     * again.
     */
    static AtomicBoolean sdkInitialized = new AtomicBoolean(false); /* SDK init once */

    /**
     * @return true: sdk init 成功, false: 未完成
     */
    @Keep
    public static AtomicBoolean getInitSdkState() {
        return sdkInitialized;
    }

    public static void setDeviceParamsController(APDeviceParamsController deviceParamsController) {
        APCore.deviceParamsController = deviceParamsController;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Held only until the first onConfigReady, which invokes it and then clears it to null.
     */
    static SdkInitCallback initCallback;

    /**
     * SDK 初始化：注册配置监听并立即拉取配置
     */
    public static synchronized void initSdk(SdkInitCallback callback) {
        APCore.initCallback = callback;

        // Registering before fetchImmediately puts the listener in place before the fetch it
        // triggers can report back.
        registerConfigListener();
        startAppInitializer();
    }

    public static String getSdkVersion() {
        return Config.SDK_VERSION;
    }

    public static String getAppId() {
        return appId;
    }


    /**
     * 设置AppID
     *
     * @param save 是否保存到本地
     */
    public static void setAppId(String appId, boolean save) {
        APCore.appId = appId;
        if (save) {
            // Writes under the key "appID" using the stored context field, not one passed in here.
            SharedPrefsUtils.putString(context, "appID", appId);
        }
    }

    public static APDeviceParamsController getDeviceParamsController() {
        return deviceParamsController;
    }

    private static void registerConfigListener() {
        ConfigCenterHolder
                .getDefault(ConfigCenterHolder.INSTANCE)
                .setFetchListener(new ConfigFetchListener());
        ConfigCenterHolder
                .getDefault(ConfigCenterHolder.INSTANCE)
                .fetchImmediately();
    }

    private static void startAppInitializer() {
        AppInitializer.getInstance().start();
    }

    public static String getReleaseId() {
        return Config.RELEASE_ID;
    }

    @Keep
    public static void setContext(Context context) {
        // Only the first non-null value is kept, and later calls do nothing once the field is set.
        // A supplied context is reduced to its application context; with null, the ContextProvider
        // context is used instead.
        if (APCore.context == null) {
            if (context != null) {
                APCore.context = context.getApplicationContext();
                return;
            }
            if (ContextProvider.getContext() != null) {
                try {
                    APCore.context = ContextProvider.getContext();
                } catch (Exception e) {
                    LogUtils.w(LOG_TAG, "", e);
                    CoreUtils.handleExceptions(e);
                }
            }
        }
    }

    /**
     * 配置回调：记录配置 ID，上报拉取配置事件，解析配置列表
     */
    private static final class ConfigFetchListener implements ConfigListener {
        /**
         * Builds one ConfigItem per entry from its id, url, checksum and remark strings. An entry
         * missing any of them throws inside the try and is skipped on its own. For example, three
         * entries where the second lacks checksum yield two items, which are passed to
         * updateItems.
         */
        private static void parseConfigList(ConfigInfo configInfo) {
            JSONArray configListArray = configInfo.getConfigList();
            List<ConfigItem> configItems = new ArrayList<>();
            for (int i = 0; i < configListArray.length(); i++) {
                try {
                    JSONObject jo = configListArray.getJSONObject(i);
                    configItems.add(new ConfigItem(jo.getString("id"), jo.getString("url"), jo.getString("checksum"), jo.getString("remark")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ConfigRepository.getDefault(ConfigRepository.INSTANCE).updateItems(configItems);
        }

        @Override
        public void onConfigReady() {
            APCore.configId = ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE).getConfigInfo().getConfigId();
            EventReporter.getInstance().flush();
            if (!sdkInitialized.getAndSet(true)) {
                if (initCallback != null) {
                    initCallback.onInitialized();
                    initCallback = null;
                }
            }
        }

        @Override
        public void onConfigFetched() {
            ConfigInfo configInfo = ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE).getConfigInfo();
            APCore.configId = configInfo.getConfigId();
            // Reports a successful fetch-config status under this process's session id with the
            // current time, before the list is parsed.
            EventReporter
                    .getInstance()
                    .reportStatus(APCore.getSessionId(), EventCode.SDK_TERMINAL_STATUS_CODE_FETCH_CONFIG.code, "", System.currentTimeMillis(), true);
            parseConfigList(configInfo);

        }

        @Override
        public void onConfigFailed() {
            // do nothing
        }
    }


}

// EOF
