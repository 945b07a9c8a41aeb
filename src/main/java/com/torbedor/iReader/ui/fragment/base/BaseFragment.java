package com.torbedor.iReader.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The app's screen base: a support fragment that owns a {@link FragmentPresenter} and forwards its
 * lifecycle to it. A subclass sets its presenter in its constructor or before onCreate.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {

    protected P mPresenter;
    private Handler mHandler;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /** The back key; true when the screen handled it. */
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /** The screen's handler on the main thread: its messages go to {@link #handleMessage}. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    /** A message of the screen's handler; by default the presenter's. */
    protected boolean handleMessage(Message msg) {
        return mPresenter != null && mPresenter.handleMessage(msg);
    }
}
