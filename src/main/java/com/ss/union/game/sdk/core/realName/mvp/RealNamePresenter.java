/*
 * Turns the form's name and ID number into a verify request and maps the server's JSON reply onto
 * the attached view. attach casts its argument, so it must be given a
 * RealNameContract.RealNameView. detach clears the reference, so replies that arrive afterwards
 * are dropped.
 */
package com.ss.union.game.sdk.core.realName.mvp;

import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.mvp.IView;
import com.ss.union.game.sdk.core.realName.RealNameRequest;
import com.ss.union.game.sdk.core.realName.RealNameStore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sends the form's name and ID number to the real-name server and tells the form the answer. */
public class RealNamePresenter implements IPresenter {

    private RealNameContract.RealNameView view;

    @Override
    public void attach(IView view) {
        this.view = (RealNameContract.RealNameView) view;
    }

    @Override
    public void detach() {
        view = null;
    }

    public void verify(String cardNum, String realName) {
        // A LinkedHashMap keeps the form fields in insertion order: name, id_number, device.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", realName);
        params.put("id_number", cardNum);
        params.put("device", RealNameStore.deviceId());
        RealNameRequest.post(RealNameRequest.PATH_VERIFY, params, new RealNameRequest.Callback() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (view == null) {
                    return;
                }
                // A reply without a code counts as -1 and goes to onVerifyFailed; a reply of
                // {"code":0} with no data gives onVerifySuccess(false, false).
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    JSONObject data = answer.optJSONObject("data");
                    view.onVerifySuccess(data != null && data.optBoolean("newly"), data != null && data.optBoolean("limited"));
                } else {
                    view.onVerifyFailed(code, answer.optString("message", ""));
                }
            }
        });
    }
}
