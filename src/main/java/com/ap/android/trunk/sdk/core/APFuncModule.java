package com.ap.android.trunk.sdk.core;

import android.support.annotation.Keep;

import com.idejian.remote.config.ConfigCenterHolder;
import com.idejian.remote.config.ConfigListener;
import com.ap.android.trunk.sdk.core.utils.ConfigInfo;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;

import org.json.JSONObject;

/**
 * 在构造方法中直接注册一个 {@link ConfigListener}，其中 {@link #stuffInConstructor()} 方法
 * 调用时，远程的 Config 还没有到达。{@link #stuffAfterConfigFetched(JSONObject)} 方法调用时，
 * Config 已经到达。
 */

public abstract class APFuncModule {

    /**
     * getModuleConfigKey is called from this base constructor, so it must not rely on subclass
     * fields. A non-empty key only gates listener registration. The object passed later is the
     * whole function config, not a slice for that key.
     */
    public APFuncModule() {

        // 当 getModuleConfigKey() 返回空的时候，表示当前这个功能模块只需要进行一些初始化工作即可
        if (CoreUtils.isNotEmpty(getModuleConfigKey())) {
            ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE).setFetchListener(new ConfigListener() {
                @Override
                public void onConfigReady() {
                }

                @Override
                public void onConfigFetched() {
                    ConfigInfo configInfo = ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE).getConfigInfo();
                    // The callback is skipped when config info or its function config is empty, so
                    // subclasses never receive an empty object.
                    if (CoreUtils.isNotEmpty(configInfo)) {
                        JSONObject function = configInfo.getFunctionConfig();
                        if (CoreUtils.isNotEmpty(function)) {
                            APFuncModule.this.stuffAfterConfigFetched(function);
                        }
                    }
                }

                @Override
                public void onConfigFailed() {
                    // do nothing
                }
            });
        }
        // This always runs, with or without a config key, and before any fetch result can be
        // assumed.
        stuffInConstructor();
    }

    /**
     * This method will be invoked in module constructor method, at this time, there is no guarantee that
     * we have received a config update from the network, if you really care about the feature behind the config key,
     * you should use the {@link #stuffAfterConfigFetched(JSONObject)}.
     */
    @Keep
    protected abstract void stuffInConstructor();

    /**
     * This method will be invoked after we've received a config update from the network
     */
    @Keep
    protected abstract void stuffAfterConfigFetched(JSONObject moduleConfig);

    /**
     * 模块唯一的 Config KEY, 如果该方法返回空，则 {@link #stuffAfterConfigFetched(JSONObject)} 方法
     * 不会被回调。
     */
    @Keep
    protected abstract String getModuleConfigKey();

}

// EOF
