/*
 * Loads dynamic modules described by ModuleConfig through ModuleLoader and keeps one in-flight
 * loader per module name, so concurrent requests share a single load. A per-resource version
 * override map is filled from the config center's extra config when the instance is first created
 * and refilled on each config change. doLoad uses this map to swap a module's version before its
 * loader starts. Each loader drops itself from the cache when it succeeds or fails, so a later
 * request starts a fresh load.
 */
package com.ap.android.trunk.sdk.dynamic;

import android.os.Build;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.idejian.config.center.ConfigCenterHolder;
import com.idejian.config.center.ConfigListener;
import com.idejian.module.ModuleConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class DynamicHelper {

    private static final String TAG = "Dynamic.Helper";
    private static DynamicHelper sInstance;
    /**
     * Maps a module resource key to an override version. Each refresh adds or overwrites entries,
     * and nothing here removes them.
     */
    private static final Map<String, Integer> extraModuleKeyVersionMap = new HashMap<>();
    /**
     * Keyed by module name. A loader stays here from start until its own completion listener
     * removes it.
     */
    private Map<String, ModuleLoader> mCachedModuleLoaders = new HashMap<>();

    public static DynamicHelper getInstance() {
        if (sInstance == null) {
            synchronized (DynamicHelper.class) {
                if (sInstance == null) {
                    // Listener registration and the first map fill sit inside the creating branch,
                    // so they run once per process.
                    sInstance = new DynamicHelper();

                    ConfigCenterHolder.getConfigCenter(ConfigCenterHolder.INSTANCE).addListener(
                            new ConfigListener() {
                                @Override
                                public void onConfigLoadStart() {
                                }

                                @Override
                                public void onConfigChanged() {
                                    setupExtraModuleKeyVersionMap();
                                }

                                @Override
                                public void onConfigLoadFailed() {
                                }
                            }
                    );
                    setupExtraModuleKeyVersionMap();
                }
            }
        }
        return sInstance;
    }

    private static final void setupExtraModuleKeyVersionMap() {
        try {
            JSONObject extraConfig = ConfigCenterHolder.getConfigCenter(ConfigCenterHolder.INSTANCE).getConfigInfo().getExtraConfig();
            if (extraConfig != null) {
                // Expects an array of objects with "resource" and "version" strings. Example:
                // {"resource":"r1","version":"7"} maps r1 to 7. A version of "7a" fails parseInt,
                // and only that entry is skipped, with a warning.
                JSONArray arr = extraConfig.optJSONArray("dex_version_add");
                LogUtils.i(TAG, "extra dynamic dex version set: " + arr);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }

                        String key = obj.optString("resource");
                        String version = obj.optString("version");
                        try {
                            extraModuleKeyVersionMap.put(key, Integer.parseInt(version));
                        } catch (Throwable throwable) {
                            LogUtils.w(TAG, "add module key-version entry failed", throwable);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtils.w(TAG, "setup module key-version map failed", throwable);
        }
    }

    @Keep
    public synchronized void doLoad(final ModuleConfig config, IModuleLoaderListener listener) {
        // The listener must be non-null, since a null config reports its failure through it.
        if (config == null) {
            listener.onFailure("config is null.");
            return;
        }
        // API 22 and below are refused before any cache lookup.
        if (Build.VERSION.SDK_INT <= 22) {
            LogUtils.d(String.format("%s # [%s]", TAG, config.getName()),
                    "the current running version is less than or equal to 5.1. loading is prohibited");
            listener.onFailure("the current running version is less than or equal to 5.1. loading is prohibited");
            return;
        }
        ModuleLoader loader = mCachedModuleLoaders.get(config.getName());

        LogUtils.i(String.format("%s # [%s]", TAG, config.getName()), "cached module loader exists ： " + (loader != null));
        // A cached loader not yet DONE is joined: the caller's listener is added and no second
        // load starts. If the loader is DONE or missing, a new one is built.
        if (loader != null && loader.loadState != LoadState.DONE) {
            loader.addListener(listener);
        } else {
            // The holder lets the listener below capture the config even after it may be swapped
            // for the wrapper.
            final AtomicReference<ModuleConfig> reference = new AtomicReference<>(config);
            if (reference.get().getResource() != null && extraModuleKeyVersionMap.containsKey(reference.get().getResource())) {
                LogUtils.i(String.format("%s # [%s]", TAG, reference.get().getName()), "found extra module key-version entry for this platform, use it.");
                // Delegates everything to the original config except getVersion, which reads the
                // override map on each call. Example: a config at version 3 whose resource maps to
                // 5 makes the loader see version 5.
                ModuleConfig newConfig = new ModuleConfig() {
                    @Override
                    public String getName() {
                        return config.getName();
                    }

                    @Override
                    public int getVersion() {
                        return extraModuleKeyVersionMap.get(config.getResource());
                    }

                    @Override
                    public String getDownloadUrl() {
                        return config.getDownloadUrl();
                    }

                    @Override
                    public String getChecksum() {
                        return config.getChecksum();
                    }

                    @Override
                    public String getResource() {
                        return config.getResource();
                    }
                };
                reference.set(newConfig);
            }

            loader = new ModuleLoader(reference.get());
            loader.addListener(listener);
            // Added after the caller's listener, so the caller is notified before the cache entry
            // goes. The removal uses the effective config's name, which equals the original's
            // because the wrapper delegates getName.
            loader.addListener(new IModuleLoaderListener() {
                private void removeCachedLoader() {
                    mCachedModuleLoaders.remove(reference.get().getName());
                }

                @Override
                public void onFailure(String msg) {
                    removeCachedLoader();
                }

                @Override
                public void onSuccess() {
                    removeCachedLoader();
                }
            });
            loader.start();
            mCachedModuleLoaders.put(reference.get().getName(), loader);
        }
    }
}
