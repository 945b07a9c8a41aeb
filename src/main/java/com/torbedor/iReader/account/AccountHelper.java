package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.signin.SignInActivity;

/**
 * Login entry points: opens the sign-in service's page and runs the waiting action once the user
 * is logged in.
 */
public class AccountHelper {

    /** Opens the sign-in page. */
    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }

    /** Runs {@code runnable} now when logged in, else after the user logs in (not if they don't). */
    public static void loginAndRun(Activity activity, Runnable runnable) {
        if (Account.getInstance().isLoggedIn()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        if (runnable != null) {
            Account.getInstance().registerCallback(new IAccountChangeCallback() {
                @Override
                public boolean onBeforeAccountChange(String oldUserId, String newUserId) {
                    return false;
                }

                @Override
                public boolean onAfterAccountChange(String oldUserId, String newUserId) {
                    Account.getInstance().unregisterCallback(this);
                    if (Account.getInstance().isLoggedIn()) {
                        runnable.run();
                    }
                    return false;
                }
            });
        }
        startLogin(activity);
    }
}
