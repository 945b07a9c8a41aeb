/*
 * Holds the last sign-in data in a synchronized singleton, tagged with the app context current
 * when it was stored. Reading returns null if that context has changed since, and reset drops the
 * data.
 */
package com.torbedor.iReader.sign;

import android.content.Context;

import com.idejian.LangYRead.model.SignData;
import com.torbedor.iReader.app.APP;

/**
 * Keeps the sign-in state last loaded for the signed-in account; reset when the account changes.
 */
public class SignManager {

    private static final SignManager INSTANCE = new SignManager();

    private SignData mSignData;
    private Context mApp;

    public static SignManager getInstance() {
        return INSTANCE;
    }

    public synchronized SignData getSignData() {
        // A reference comparison: data stored under an earlier context object reads as null.
        if (mApp != APP.getAppContext()) {
            return null;
        }
        return mSignData;
    }

    public synchronized void setSignData(SignData data) {
        mSignData = data;
        mApp = APP.getAppContext();
    }

    public synchronized void reset() {
        // mApp is left as it is; the next setSignData re-tags it.
        mSignData = null;
    }
}
