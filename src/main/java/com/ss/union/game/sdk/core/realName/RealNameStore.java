package com.ss.union.game.sdk.core.realName;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.game.sdk.common.util.GlobalContext;

import java.util.UUID;

/**
 * The device's real-name record in preferences: whether it is verified, whether the verified
 * person is under anti-addiction limits, and the install id the server knows the device by.
 * RealNameRecord.RealNameStore is the same store under the name the form uses.
 */
public class RealNameStore {

    private static final String PREFS = "lg_real_name";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_LIMITED = "limited_state";
    private static final String KEY_DEVICE = "device_id";

    static SharedPreferences prefs() {
        return GlobalContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records a verification and whether it left the user limited. */
    public static void saveLimitedState(boolean limited) {
        prefs().edit().putBoolean(KEY_VERIFIED, true).putBoolean(KEY_LIMITED, limited).apply();
    }

    public static boolean isLimitedState() {
        return prefs().getBoolean(KEY_LIMITED, false);
    }

    /** This install's id, made once. */
    public static synchronized String deviceId() {
        String id = prefs().getString(KEY_DEVICE, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_DEVICE, id).apply();
        }
        return id;
    }
}
