/*
 * Holds the process-wide on-device model service and keeps its registered models in step with
 * model configuration and a server switch. A caller passes a service to setService, which wraps it
 * in DAIServiceWrapper, registers every configured model on the wrapper and asks each registered
 * model to pre-download. Model config changes re-register the updated or added models. The
 * global_dai_enable key either reapplies everything or unregisters all models and drops the
 * wrapper. registeredModels is the shared record of which names are currently registered, so
 * unregisterModels knows what to undo.
 */
package com.elravo.sdk.business.dai;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.Assertion;
import com.elravo.sdk.util.CollectionUtil;
import com.elravo.sdk.util.TextUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 端智能入口
 */
public class NoahDAIManager {

    private static final String logTag = "NoahDAIManager";

    /**
     * Raw service as handed to setService; releaseService leaves it set, so applyService can
     * rebuild the wrapper when the switch turns back on.
     */
    @Nullable
    private IDAIService daiService;
    /**
     * Set only by applyService once DAI is enabled and a service exists. Registration and compute
     * calls go through it, and its null state is what releaseService, unregisterModels,
     * onModelConfigChanged, triggerPreDownload and getService check.
     */
    @Nullable
    private IDAIService wrappedService;
    @NonNull
    private List<String> registeredModels = new ArrayList<>();

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final NoahDAIManager INSTANCE = new NoahDAIManager();
    }

    private void releaseService() {
        if (wrappedService != null) {
            // Must run before the wrapper is nulled, because unregisterModels only works while
            // wrappedService is set.
            unregisterModels();
            wrappedService = null;
        }
    }

    private void applyService() {
        // When disabled nothing is built, so wrappedService keeps its current value; with no
        // earlier wrapper, config changes are ignored and getService reports the missing service.
        if (!DAIConfigHelper.isDAIEnable()) {
            RunLog.i("Noah-DAI", logTag + " ,setService, isDAIEnable return false");
            return;
        }

        RunLog.d("Noah-DAI", logTag + " ,setService");

        if (daiService == null) {
            RunLog.d("Noah-DAI", logTag + " ,onSetService, mDAIService is null");
            return;
        }

        // A fresh wrapper replaces any earlier one each time this runs.
        wrappedService = new DAIServiceWrapper(daiService);

        // WalleManager initialisation is scheduled through ThreadUtil instead of running inline
        // here.
        ThreadUtil.runDelayed(0, new Runnable() {
            @Override
            public void run() {
                com.elravo.sdk.business.dai.wa.WalleManager.getInstance().init();
            }
        }, 1L);

        List<WalleConfig> walleConfigList = WalleConfigManager.getInstance().getConfigList();
        if (!CollectionUtil.isEmpty(walleConfigList)) {
            for (WalleConfig walleConfig : walleConfigList) {
                Map<String, Object> modelConfig = DAIConfigHelper.toModelConfig(walleConfig);
                // The name is read from key "n" of the converted map; a config whose name is empty
                // is skipped without calling registerModel.
                String modelName = (String) modelConfig.get("n");
                if (TextUtil.isEmpty(modelName)) {
                    RunLog.e("Noah-DAI", logTag + " ,onSetService, registerModel failure, modelName is empty");
                    continue;
                }
                int result = wrappedService.registerModel(modelConfig);

                // A result of 0 means success; the contains check keeps the list free of
                // duplicates when applyService runs again with the same configs.
                if (result == 0) {
                    if (!registeredModels.contains(modelName)) {
                        registeredModels.add(modelName);
                    }
                    RunLog.d("Noah-DAI", logTag + " ,onSetService, registerModel success,modelName: " + modelName);
                } else {
                    RunLog.e("Noah-DAI", logTag + " ,onSetService, registerModel failure, result code: " + result + " ,modelName: " + modelName);
                }
            }
            // Pre-download is requested for the whole registeredModels list, including names
            // registered on earlier runs.
            triggerPreDownload(registeredModels);
        } else {
            RunLog.d("Noah-DAI", logTag + " ,onSetService, walleConfigList is empty");
        }
    }

    @Keep
    public static NoahDAIManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Keep
    public @NonNull INoahDAIDownloadManager getNoahDAIDownloadManager() {
        return DAIDownloadManager.getInstance();
    }

    @Keep
    public void setService(@NonNull IDAIService daiService) {
        // Releasing first unregisters the models through the old wrapper before the new service
        // replaces it.
        this.releaseService();
        this.daiService = daiService;
        this.applyService();
    }

    private NoahDAIManager() {
        // Listeners are added once, in the singleton's constructor.
        WalleConfigManager.getInstance().addConfigChangeListener(new WalleConfigManager.ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable List<WalleConfig> update, @Nullable List<WalleConfig> add) {
                onModelConfigChanged(update, add);
            }
        });

        com.elravo.sdk.service.NoahServices.getInstance().getConfigManager().addKeyListener(new com.elravo.sdk.business.config.server.ConfigWatcher.KeyListener("global_dai_enable") {
            @Override
            public void onChanged(String key, Object value) {
                // The decision reads DAIConfigHelper.isDAIEnable again rather than the value
                // passed in.
                if (DAIConfigHelper.isDAIEnable()) {
                    applyService();
                } else {
                    releaseService();
                }
            }
        });
    }

    private void unregisterModels() {
        // Does nothing when there is no wrapper or nothing recorded; the list is cleared only
        // after every name has been unregistered.
        if (wrappedService != null && !CollectionUtil.isEmpty(registeredModels)) {
            for (String modelName : registeredModels) {
                wrappedService.unregisterModel(modelName);
            }
            registeredModels.clear();
        }
    }

    private void onModelConfigChanged(@Nullable List<WalleConfig> update, @Nullable List<WalleConfig> add) {
        // Changes that arrive before a wrapper exists are dropped; a later applyService reads the
        // full config list anyway.
        if (wrappedService == null) {
            RunLog.d("Noah-DAI", logTag + " ,onModelConfigChanged, mDAIService is null");
            return;
        }

        // Collects only names registered in this call, so pre-download is not repeated for models
        // that did not change.
        List<String> newRegisterModelList = new ArrayList<>();

        if (!CollectionUtil.isEmpty(update)) {
            for (WalleConfig walleConfig : update) {
                //更新先卸载
                registeredModels.remove(walleConfig.modelName);
                // An updated model is unregistered and dropped from the record before
                // re-registering; if registration then fails it stays unregistered and out of the
                // list.
                wrappedService.unregisterModel(walleConfig.modelName);
                int result = wrappedService.registerModel(DAIConfigHelper.toModelConfig(walleConfig));
                if (result == 0) {
                    RunLog.d("Noah-DAI", logTag + " ,onModelConfigChanged, register modify model success, modelName: " + walleConfig.modelName);
                    registeredModels.add(walleConfig.modelName);
                    newRegisterModelList.add(walleConfig.modelName);
                } else {
                    RunLog.e("Noah-DAI", logTag + " ,onModelConfigChanged, register modify model failure, result code: " + result + " ,modelName: " + walleConfig.modelName);
                }
            }
        }
        if (!CollectionUtil.isEmpty(add)) {
            for (WalleConfig walleConfig : add) {
                //防重复
                registeredModels.remove(walleConfig.modelName);
                int result = wrappedService.registerModel(DAIConfigHelper.toModelConfig(walleConfig));
                if (result == 0) {
                    RunLog.d("Noah-DAI", logTag + " ,onModelConfigChanged, register add model success, modelName: " + walleConfig.modelName);
                    registeredModels.add(walleConfig.modelName);
                    newRegisterModelList.add(walleConfig.modelName);
                } else {
                    RunLog.e("Noah-DAI", logTag + " ,onModelConfigChanged, register new model failure, result code: " + result + " ,modelName: " + walleConfig.modelName);
                }
            }
        }

        RunLog.d("Noah-DAI", logTag + " ,onModelConfigChanged, newRegisterModelList: " + newRegisterModelList);
        triggerPreDownload(newRegisterModelList);
    }

    /**
     * 注册完 Model 之后，触发模型的预下载。
     *
     * @param modelNames 模型名字列表
     */
    private void triggerPreDownload(@Nullable List<String> modelNames) {
        // A null or empty list, or no wrapper, means no compute calls are made.
        if (CollectionUtil.isEmpty(modelNames) || wrappedService == null) {
            return;
        }

        for (String modelName : modelNames) {
            Map<String, Object> input = new HashMap<>(3);
            // The input carries only the flag __walle_inner_only_download set to 1; the callback
            // just logs the name and ignores success and outputs.
            input.put("__walle_inner_only_download", 1);
            wrappedService.runCompute(modelName, input, new IDAICallback() {
                @Override
                public void onResult(@NonNull String modelName, boolean success, @Nullable Map<String, Object> outputs) {
                    RunLog.d("Noah-DAI", logTag + " ,triggerPreDownload, modelName: " + modelName);
                }
            });
        }
    }

    @Nullable
    public IDAIService getService() {
        // Returns the wrapper, which stays null until applyService has built one; the null case is
        // reported through Assertion.fail first.
        if (wrappedService == null) {
            Assertion.fail("must call setService first");
        }
        return wrappedService;
    }
}
