package com.torbedor.iReader.module;

import com.torbedor.iReader.module.idriver.IBinder;

/**
 * Gets a module's binder once ModuleManager.bindModule has attached the module.
 */
public interface IModuleListener<T extends IBinder> {
    void onBinded(T binder);
}
