package com.ap.android.trunk.sdk.core;

import android.support.annotation.Keep;

import com.idejian.remote.config.ConfigCenterHolder;
import com.idejian.remote.config.ConfigListener;

/**
 * 在构造方法中直接注册一个 {@link ConfigListener}，其中 {@link #stuffInConstructor()} 方法
 * 调用时，远程的 Config 还没有到达。{@link #stuffAfterConfigFetched()} 方法调用时，Config 已经到达。
 */

@Keep
public abstract class APConfigFuncModule {

    /**
     * Both hooks run from this base constructor, so subclass field initializers have not run yet
     * when stuffInConstructor executes. The listener is registered first, so a fetch that
     * completes during that call still reaches stuffAfterConfigFetched.
     */
    public APConfigFuncModule() {
        ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE).setFetchListener(new ConfigListener() {
            @Override
            public void onConfigReady() {
            }

            // Only a successful fetch is forwarded. Ready and failure events are ignored.
            @Override
            public void onConfigFetched() {
                APConfigFuncModule.this.stuffAfterConfigFetched();
            }

            @Override
            public void onConfigFailed() {
                // do nothing
            }
        });
        stuffInConstructor();
    }

    /**
     * This method will be invoked in module constructor method, at this time, there is no guarantee that
     * we have received a config update from the network, if you really care about the feature behind the config key,
     * you should use the {@link #stuffAfterConfigFetched()}.
     */
    @Keep
    protected abstract void stuffInConstructor();

    /**
     * This method will be invoked after we've received a config update from the network
     */
    @Keep
    protected abstract void stuffAfterConfigFetched();


}

// EOF
