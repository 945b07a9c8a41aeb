package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.AvatarManager;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Asks the server for the signed-in user's profile (nick name, avatar and its frame), keeps it in
 * {@link Account} and {@link AvatarManager}, and tells the callback.
 */
public class AccountQueryer {

    private AccountQueryCallback mCallback;

    public void setCallback(AccountQueryCallback callback) {
        mCallback = callback;
    }

    public void query() {
        final AccountQueryCallback callback = mCallback;
        if (callback != null) {
            callback.onStart();
        }
        final String user = Account.getInstance().getUserName();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            Bundle data = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    JSONObject body = json.optJSONObject("body");
                    // An answer for an account that has changed since is dropped.
                    if (json.optInt("code", -1) == 0 && body != null && user.equals(Account.getInstance().getUserName())) {
                        data = new Bundle();
                        data.putString("nick", body.optString("nick"));
                        data.putString("avatar", body.optString("avatar"));
                        Account.getInstance().setUserInfo(body.optString("nick"), body.optString("avatar"));
                        AvatarInfo info = new AvatarInfo();
                        info.frame = body.optString("avatar_frame");
                        AvatarManager.getInstance().setAvatarInfo(info);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            if (callback != null) {
                callback.onResult(data != null, data);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_ACCOUNT_INFO));
    }
}
