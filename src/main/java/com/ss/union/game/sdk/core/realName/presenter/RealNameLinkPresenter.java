package com.ss.union.game.sdk.core.realName.presenter;

import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.mvp.IView;

/** The quick-verify page's presenter; the page verifies through RealNameVerifier itself. */
public class RealNameLinkPresenter implements IPresenter {

    private IView view;

    @Override
    public void attach(IView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        view = null;
    }
}
