package com.torbedor.iReader.module.idriver;

/**
 * A module's interface to its callers (each module's binder extends this).
 */
public interface IBinder {
}
