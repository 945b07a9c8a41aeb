package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The logic half of a screen: its {@link BaseFragment} forwards its lifecycle here, and the
 * presenter drives the fragment through {@link #getView()}.
 */
public class FragmentPresenter<V extends BaseFragment> {

    protected V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /** The fragment is still attached to its activity. */
    public boolean isViewAttached() {
        return mView != null && mView.isAdded();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    /** A message of the fragment's handler; true when handled. */
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }
}
