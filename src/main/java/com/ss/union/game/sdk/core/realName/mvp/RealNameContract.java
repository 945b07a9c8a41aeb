/*
 * Declares what the real-name form view receives from its presenter: success flags, or a failure
 * code and message.
 */
package com.ss.union.game.sdk.core.realName.mvp;

import com.ss.union.game.sdk.common.mvp.IView;

/** The real-name form and its presenter. */
public interface RealNameContract {

    interface RealNameView extends IView {
        void onVerifySuccess(boolean newly, boolean limited);

        void onVerifyFailed(int code, String message);
    }
}
