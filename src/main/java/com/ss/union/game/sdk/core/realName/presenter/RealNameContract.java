/*
 * Declares the quick-verify page view's callbacks: an error code with message, or a finish
 * carrying limited and skip flags.
 */
package com.ss.union.game.sdk.core.realName.presenter;

import com.ss.union.game.sdk.common.mvp.IView;

/** The quick-verify page and its presenter. */
public interface RealNameContract {

    interface RealNameView extends IView {
        void onError(int code, String message);

        void onFinish(boolean isLimitedState, boolean isSkip);
    }
}
