package com.ss.union.game.sdk.common.mvp;

/** A page's presenter: attached to its view in init, detached when the view goes. */
public interface IPresenter {
    void attach(IView view);

    void detach();
}
