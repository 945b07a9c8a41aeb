package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.signin.SignInActivity;

/**
 * Login entry points: opens the sign-in service's page and runs the waiting action once the user
 * is logged in. One action waits at a time; it is dropped when the sign-in page closes without a login.
 */
public class AccountHelper {

    private static IAccountChangeCallback sWaiting;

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
        dropWaiting();
        if (runnable != null) {
            sWaiting = new IAccountChangeCallback() {
                @Override
                public boolean onBeforeAccountChange(String oldUserId, String newUserId) {
                    return false;
                }

                @Override
                public boolean onAfterAccountChange(String oldUserId, String newUserId) {
                    dropWaiting();
                    if (Account.getInstance().isLoggedIn()) {
                        runnable.run();
                    }
                    return false;
                }
            };
            Account.getInstance().registerCallback(sWaiting);
        }
        startLogin(activity);
    }

    /** Told of each closed page: the sign-in page closed without a login drops the waiting action. */
    public static void onActivityDestroyed(Activity activity) {
        if (activity instanceof SignInActivity && !Account.getInstance().isLoggedIn()) {
            dropWaiting();
        }
    }

    private static void dropWaiting() {
        if (sWaiting != null) {
            Account.getInstance().unregisterCallback(sWaiting);
            sWaiting = null;
        }
    }
}
