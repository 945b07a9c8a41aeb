package com.torbedor.iReader.module.driver.probe;

import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.module.idriver.IModule;

/**
 * A module only the tests have, found by ModuleManager under the name "probe".
 */
public class ProbeModule implements IModule {

    public static class Binder implements IBinder {
    }

    public int attached;
    private final Binder binder = new Binder();

    @Override
    public void attach() {
        attached++;
    }

    @Override
    public IBinder getBinder() {
        return binder;
    }
}
