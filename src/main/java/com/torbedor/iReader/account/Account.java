package com.torbedor.iReader.account;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account: nobody until the user logs in through {@link AccountHelper}; kept in the
 * preferences. Those who register are told of every change, on the main thread.
 */
public class Account {

    private static final String KEY_USER = "account_user_name";
    private static final String KEY_NICK = "account_nick";
    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_ICON = "account_icon";

    private static final Account INSTANCE = new Account();

    private final List<IAccountChangeCallback> mCallbacks = new ArrayList<>();
    private Context mCallbacksApp;

    public static Account getInstance() {
        return INSTANCE;
    }

    /** The user id, empty when nobody is logged in. */
    public String getUserName() {
        return SPHelper.getInstance().getString(KEY_USER, "");
    }

    public String getNickName() {
        return SPHelper.getInstance().getString(KEY_NICK, "");
    }

    /** The session token the server gave at login, empty when logged out. */
    public String getToken() {
        return SPHelper.getInstance().getString(KEY_TOKEN, "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getToken());
    }

    public synchronized void registerCallback(IAccountChangeCallback callback) {
        List<IAccountChangeCallback> list = callbacks();
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void unregisterCallback(IAccountChangeCallback callback) {
        callbacks().remove(callback);
    }

    /** Signs this user in with the server's token and tells the callbacks. */
    public void login(String userName, String nickName, String token) {
        change(userName, nickName, token);
    }

    public void logout() {
        change(null, null, null);
    }

    private void change(String userName, String nickName, String token) {
        Runnable r = () -> {
            String oldUser = getUserName();
            String newUser = userName == null ? "" : userName;
            List<IAccountChangeCallback> list;
            synchronized (this) {
                list = new ArrayList<>(callbacks());
            }
            for (IAccountChangeCallback cb : list) {
                cb.onBeforeAccountChange(oldUser, newUser);
            }
            SPHelper.getInstance().setString(KEY_USER, userName);
            SPHelper.getInstance().setString(KEY_NICK, nickName);
            SPHelper.getInstance().setString(KEY_TOKEN, token);
            SPHelper.getInstance().setString(KEY_ICON, null);
            AccountParamSigner.refreshParams();
            for (IAccountChangeCallback cb : list) {
                cb.onAfterAccountChange(oldUser, newUser);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            IreaderApplication.getInstance().getMainHandler().post(r);
        }
    }

    /** The callbacks of the running application (a new application, as in each test, starts with none). */
    private List<IAccountChangeCallback> callbacks() {
        if (mCallbacksApp != APP.getAppContext()) {
            mCallbacks.clear();
            mCallbacksApp = APP.getAppContext();
        }
        return mCallbacks;
    }

    public boolean hasLogin() {
        return isLoggedIn();
    }

    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        registerCallback(callback);
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        unregisterCallback(callback);
    }

    /** The avatar's URL the account query answered, empty when none. */
    public String getUserIcon() {
        return SPHelper.getInstance().getString(KEY_ICON, "");
    }

    /** Keeps the nick name and avatar the account query answered for the signed-in user. */
    public void setUserInfo(String nickName, String icon) {
        SPHelper.getInstance().setString(KEY_NICK, nickName);
        SPHelper.getInstance().setString(KEY_ICON, icon);
    }

    public void addCallback(IAccountChangeCallback callback) {
        registerCallback(callback);
    }

    public void removeCallback(IAccountChangeCallback callback) {
        unregisterCallback(callback);
    }
}
