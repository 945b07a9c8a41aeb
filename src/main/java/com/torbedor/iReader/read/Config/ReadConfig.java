/*
 * Reads every setting once from the "read_config" preferences into public fields in its
 * constructor; each setter changes its field first and then queues a write of the same key with
 * apply(), so fields and stored values stay paired key for key. Night mode is the exception: it
 * lives in GeneralConfig and is only read here.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The reader's settings, read from and written to the app's preferences.
 */
public class ReadConfig {

    private static final String PREF_NAME = "read_config";

    public int mComicReadMode;
    public int mCartoonReadMode;
    public boolean mCartoonDoubleClickZoomable;
    public boolean mCartoonNetAlertEnable;
    public boolean mCartoonSensorEnable;
    public boolean mEnableTwoPage;
    public boolean mIsVLayout;
    public int mScreenDirection;
    public int mBookEffectMode;
    /** Listening: 0 local voice, 1 online voice; the speed index; the chosen voices and their names. */
    public int mTTSMode;
    public int mTTSSpeed;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSNameL;
    public String mTTSNameO;

    /**
     * Package-private, so instances come from this package, where ConfigMgr keeps one; a second
     * instance would hold its own copies of the fields and not see the first one's later changes.
     */
    ReadConfig() {
        SharedPreferences sp = prefs();
        mComicReadMode = sp.getInt("comicReadMode", 0);
        mCartoonReadMode = sp.getInt("cartoonReadMode", 0);
        mCartoonDoubleClickZoomable = sp.getBoolean("cartoonDoubleClickZoom", true);
        mCartoonNetAlertEnable = sp.getBoolean("cartoonNetAlert", true);
        mCartoonSensorEnable = sp.getBoolean("cartoonSensor", false);
        mEnableTwoPage = sp.getBoolean("enableTwoPage", false);
        mIsVLayout = sp.getBoolean("isVLayout", false);
        mScreenDirection = sp.getInt("screenDirection", 0);
        // The turn effect and the speed index default to 1 and 2 rather than 0; the other ints
        // default to 0.
        mBookEffectMode = sp.getInt("bookEffectMode", 1);
        mTTSMode = sp.getInt("ttsMode", 0);
        mTTSSpeed = sp.getInt("ttsSpeed", 2);
        mTTSVoiceL = sp.getString("ttsVoiceL", "##_##_##");
        mTTSVoiceO = sp.getString("ttsVoiceO", "##_##_##");
        // Voice names default to null, so code reading them must handle the case where no name has
        // been chosen yet.
        mTTSNameL = sp.getString("ttsNameL", null);
        mTTSNameO = sp.getString("ttsNameO", null);
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    public void setComicReadMode(int mode) {
        mComicReadMode = mode;
        prefs().edit().putInt("comicReadMode", mode).apply();
    }

    public void setCartoonReadMode(int mode) {
        mCartoonReadMode = mode;
        prefs().edit().putInt("cartoonReadMode", mode).apply();
    }

    public void enableCartoonDoubleClickZoom(boolean enabled) {
        mCartoonDoubleClickZoomable = enabled;
        prefs().edit().putBoolean("cartoonDoubleClickZoom", enabled).apply();
    }

    public void enableCartoonNetworkAlert(boolean enabled) {
        mCartoonNetAlertEnable = enabled;
        prefs().edit().putBoolean("cartoonNetAlert", enabled).apply();
    }

    public void enableCartoonSensorEnable(boolean enabled) {
        mCartoonSensorEnable = enabled;
        prefs().edit().putBoolean("cartoonSensor", enabled).apply();
    }

    /** Night mode, the app's general setting. */
    public boolean isNightMode() {
        // Read from the general settings on each call, so a switch made through ConfigChanger
        // shows here at once; this file stores no night key.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public void enableTwoPage(boolean enabled) {
        mEnableTwoPage = enabled;
        prefs().edit().putBoolean("enableTwoPage", enabled).apply();
    }

    public void changeHVLayout(boolean vertical) {
        mIsVLayout = vertical;
        prefs().edit().putBoolean("isVLayout", vertical).apply();
    }

    public void changeScreenDirctionTo(int direction) {
        mScreenDirection = direction;
        prefs().edit().putInt("screenDirection", direction).apply();
    }

    public void changeTurnBookEffectTo(int mode) {
        mBookEffectMode = mode;
        prefs().edit().putInt("bookEffectMode", mode).apply();
    }

    public void changeTTSSpeedTo(int speed) {
        mTTSSpeed = speed;
        prefs().edit().putInt("ttsSpeed", speed).apply();
    }

    /** Chooses the listening voice: mode 0 local, 1 online, its id and name. */
    public void changeTTSVoiceTo(int mode, String voiceId, String name) {
        mTTSMode = mode;
        // Only the chosen mode's voice and name change, and the other mode's pair is kept, so
        // switching back restores it: changeTTSVoiceTo(1, id, name) sets mTTSVoiceO and mTTSNameO
        // and leaves mTTSVoiceL and mTTSNameL as they were.
        if (mode == 0) {
            mTTSVoiceL = voiceId;
            mTTSNameL = name;
        } else {
            mTTSVoiceO = voiceId;
            mTTSNameO = name;
        }
        // One editor writes the mode and the matching pair of keys in a single apply, so this call
        // does not store the mode without its voice.
        prefs().edit().putInt("ttsMode", mode).putString(mode == 0 ? "ttsVoiceL" : "ttsVoiceO", voiceId)
                .putString(mode == 0 ? "ttsNameL" : "ttsNameO", name).apply();
    }
}
