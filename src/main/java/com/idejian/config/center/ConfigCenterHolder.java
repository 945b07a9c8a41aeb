package com.idejian.config.center;

import com.ap.android.trunk.sdk.core.utils.ConfigInfo2;

/**
 * The config centre under its second name: reads the one config that
 * com.idejian.remote.config.ConfigCenterHolder fetched.
 */
public final class ConfigCenterHolder {

    public static final ConfigCenterHolder INSTANCE = new ConfigCenterHolder();

    private ConfigCenterHolder() {
    }

    public static ConfigCenterHolder getConfigCenter(ConfigCenterHolder holder) {
        return holder;
    }

    public ConfigInfo2 getConfigInfo() {
        return com.idejian.remote.config.ConfigCenterHolder
                .getDefault(com.idejian.remote.config.ConfigCenterHolder.INSTANCE).getConfigInfo();
    }
}
