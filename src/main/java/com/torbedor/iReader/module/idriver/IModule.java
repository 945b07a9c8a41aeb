package com.torbedor.iReader.module.idriver;

/**
 * A module that ModuleManager loads by its class name.
 */
public interface IModule {
    void attach();

    IBinder getBinder();
}
