/*
 * Maps plugin names to IModule instances that are created by reflection and cached in one
 * process-wide manager. getModule turns a plugin name into a class name under PKG_NAME. For names
 * starting with pluginweb it first loads the diff plugin. It then instantiates the class through
 * the application class loader and caches the instance by name. bindModule attaches the module and
 * passes its binder to a listener. The integration queries test bits of getIntegrateMode, which
 * reports UN_INTEGRATE for every name.
 */
package com.torbedor.iReader.module;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.plugin.PluginManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块管理类，通过获取全局单例此类来获取Module
 */
public class ModuleManager {
    private static final String PKG_NAME = "com.torbedor.iReader.module.driver.";
    /**
     * Bit flags combined in the value getIntegrateMode returns; each query below tests one of
     * them.
     */
    public static final int UN_INTEGRATE = 1 << 0;      // 未集成
    public static final int ENABLE_DYNC_DOWNLOAD = 1 << 1;//允许被动态下载的集成代码模块
    public static final int DOWNLOAD_SILENT = 1 << 2;   // 后台静默下载，下载完成不需要通知
    public static final int DOWNLOAD_LOADING = 1 << 3;  // 下载过程需要弹出Loading
    public static final int DOWNLOAD_PAGING = 1 << 4; // 下载完成后需要强制分页
    /**
     * volatile lets the double-checked locking in instance() publish a fully built manager to
     * other threads.
     */
    private static volatile ModuleManager sInstance;
    private ConcurrentHashMap<String, IModule> mModules = new ConcurrentHashMap<String, IModule>();

    private ModuleManager() {
    }

    public static ModuleManager instance() {
        if (sInstance == null) {
            synchronized (ModuleManager.class) {
                if (sInstance == null) {
                    sInstance = new ModuleManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isModule(String key) {
        // Exact matches only; a null key returns false.
        return "pluginwebdiff_djad".equals(key)
                || "net".equals(key)
                || "main".equals(key);
    }

    public <T extends IBinder> void bindModule(String pluginCnName, IModuleListener<T> listener) {
        IModule module = getModule(pluginCnName);
        // attach runs on every bind, with or without a listener; the binder cast is unchecked, so
        // a binder of the wrong type is not caught here.
        if (module != null) {
            module.attach();
        }
        if (listener != null && module != null) {
            listener.onBinded((T) module.getBinder());
        }
    }

    /**
     Returns the IModule cached in mModules for pluginCnName,
     creating it by reflection when it is not cached yet.
     */
    public IModule getModule(String pluginCnName) {
        if (TextUtils.isEmpty(pluginCnName)) {
            return null;
        }
        IModule module = mModules.get(pluginCnName);
        if (module == null) {
            String moduleClzName = getModuleClzName(pluginCnName);
            try {
                if (pluginCnName.startsWith("pluginweb")) {
                    PluginManager.loadDiffPlugin(pluginCnName);
                }
                // The class needs a public no-argument constructor. Any failure, including one
                // from loadDiffPlugin, is printed and null is returned; nothing is cached, so the
                // next call tries again.
                module = (IModule) IreaderApplication.getInstance().getClassLoader().loadClass(moduleClzName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (module != null) {
                mModules.put(pluginCnName, module);
            }
        }
        return module;
    }

    // pluginwebdiff_djad --> com.torbedor.iReader.module.driver.djad.DjadModule
    // pluginwebdiff_plugin_update --> com.torbedor.iReader.module.driver.pluginupdate.PluginUpdateModule
    /**
     Builds the module class name from the plugin name.
     */
    private String getModuleClzName(String pluginCnName) {
        if (TextUtils.isEmpty(pluginCnName)) {
            return null;
        }
        //remove pluginwebdiff_
        String[] names = pluginCnName.replace("pluginwebdiff_", "").split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Every segment must be non-empty: "a__b" yields an empty segment and substring throws
            // StringIndexOutOfBoundsException. Example: "net" becomes
            // com.torbedor.iReader.module.driver.net.NetModule.
            sb.append(names[i].substring(0, 1).toUpperCase());
            sb.append(names[i].substring(1));
        }
        String clzName = sb.toString();
        //package name + plugin_name Module
        StringBuffer buffer = new StringBuffer();
        buffer.append(PKG_NAME);
        buffer.append(clzName.toLowerCase());
        buffer.append(".");
        buffer.append(clzName);
        buffer.append("Module");
        return buffer.toString();
    }

    // 后台静默下载，下载完成不需要通知
    public boolean isDownloadSilent(String pluginName) {
        // With getIntegrateMode returning UN_INTEGRATE (1), 1 & 4 is 0, so this query and the
        // other download queries return false.
        return (getIntegrateMode(pluginName) & DOWNLOAD_SILENT) == DOWNLOAD_SILENT;
    }
    // 下载过程需要弹出Loading
    public boolean isDownloadLoading(String pluginName) {
        return (getIntegrateMode(pluginName) & DOWNLOAD_LOADING) == DOWNLOAD_LOADING;
    }
    // 下载完成后需要强制分页
    public boolean isDownloadPaging(String pluginName) {
        return (getIntegrateMode(pluginName) & DOWNLOAD_PAGING) == DOWNLOAD_PAGING;
    }

    /**
     Integrated=0
     unIntegrated=1
     */
    public boolean isIntegrate(String pluginName) {
        // 1 & UN_INTEGRATE is 1, so every plugin reports as not integrated.
        return (getIntegrateMode(pluginName) & UN_INTEGRATE) == 0;
    }

    /**
     module can be dynamic download by webdiff
     */
    public boolean enableDyncDownload(String pluginName) {
        return (getIntegrateMode(pluginName) & ENABLE_DYNC_DOWNLOAD) == ENABLE_DYNC_DOWNLOAD;
    }

    /**
     * 获取plugin_name 配置模式
     */
    int getIntegrateMode(String pluginName) {
        // The same constant for every name; all the flag queries above read this value, so
        // changing it changes all of them.
        return UN_INTEGRATE;
    }
}
