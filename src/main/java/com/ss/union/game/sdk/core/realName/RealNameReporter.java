package com.ss.union.game.sdk.core.realName;

import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.fragment.RealNameFormFragment;

/** Opens the real-name form. */
public class RealNameReporter {

    /** type is one of RealNameFragment's CODE_1xx (109: asked before a payment). */
    public static void showRealName(int type, LGRealNameCallback callback) {
        new OperationBuilder(RealNameFormFragment.newInstance(type, callback)).show();
    }
}
