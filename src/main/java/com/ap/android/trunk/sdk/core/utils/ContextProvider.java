package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * The application context when none was handed to the SDK.
 */
public class ContextProvider {

    public static Context getContext() {
        return APP.getAppContext();
    }
}
