package com.ss.union.game.sdk.common.mvp;

/** The view side of a page: what a presenter may ask of it. */
public interface IView {
    void showLoading();

    void hideLoading();

    void toast(String content);
}
