/*
 * Builds the real-name form page: the verification type goes into the fragment's arguments under
 * KEY_BUNDLE_TYPE, the callback goes through the setter, and the layout is named by its resource
 * name.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.os.Bundle;

import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

/** The real-name form: RealNameFragment with its layout. */
public class RealNameFormFragment extends RealNameFragment {

    public static RealNameFormFragment newInstance(int type, LGRealNameCallback callback) {
        RealNameFormFragment fragment = new RealNameFormFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_BUNDLE_TYPE, type);
        fragment.setArguments(arguments);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name";
    }
}
