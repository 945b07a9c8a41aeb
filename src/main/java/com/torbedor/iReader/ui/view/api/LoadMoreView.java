package com.torbedor.iReader.ui.view.api;

import android.view.View;

/**
 * A list's footer: loading, failed (tap to retry) or nothing more.
 */
public interface LoadMoreView {

    void showNoMore();

    void onError();

    View getView();

    void onLoading();
}
