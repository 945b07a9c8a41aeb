package com.idejian.remote.config;

/**
 * Told about each config fetch: fetched (the new config is in place), ready (it may be used), failed.
 */
public interface ConfigListener {

    void onConfigReady();

    void onConfigFetched();

    void onConfigFailed();
}
