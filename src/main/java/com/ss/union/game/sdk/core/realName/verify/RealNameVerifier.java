/*
 * Runs quick verification by posting only this install's device id. When the reply has code 0 and
 * a data object, that data is stored in RealNameResult.RealNameResultInfo before onSuccess is
 * called.
 */
package com.ss.union.game.sdk.core.realName.verify;

import com.ss.union.game.sdk.core.realName.RealNameRequest;
import com.ss.union.game.sdk.core.realName.RealNameStore;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

import org.json.JSONObject;

import java.util.Collections;

import result.RealNameResult;

/**
 * Quick verification: asks the real-name server for an identity already verified for this device;
 * on success the result is in RealNameResult.RealNameResultInfo.
 */
public class RealNameVerifier {

    public static void quickVerify(final LGRealNameCallback callback) {
        RealNameRequest.post(RealNameRequest.PATH_QUICK_VERIFY, Collections.singletonMap("device", RealNameStore.deviceId()),
                new RealNameRequest.Callback() {
                    @Override
                    public void onAnswer(JSONObject answer) {
                        int code = answer.optInt("code", -1);
                        // A code of 0 without a data object still fails and reaches onFail with
                        // code 0; a reply with no code reaches onFail with -1.
                        if (code == 0 && answer.optJSONObject("data") != null) {
                            // The update comes before onSuccess, so the callback can already read
                            // the stored result.
                            RealNameResult.RealNameResultInfo.update(answer.optJSONObject("data"));
                            callback.onSuccess();
                        } else {
                            callback.onFail(code, answer.optString("message", ""));
                        }
                    }
                });
    }
}
