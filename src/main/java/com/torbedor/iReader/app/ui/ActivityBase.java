package com.torbedor.iReader.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The app's activity base: hosts the app's fragments (support library) in a container.
 */
public class ActivityBase extends FragmentActivity implements AlertDialogController.ListenerSource {

    private IDefaultFooterListener mDialogListener;
    private Object mDialogMsg;
    private AlertDialogController mAlertDialogController;
    private Handler mHandler;

    /**
     * Shows the fragment with this tag in the container, adding it from {@code create} the first
     * time, and hides the other fragments of that container (they keep their state).
     */
    public Fragment showFragment(int containerId, String tag, FragmentFactory create) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment other : fm.getFragments()) {
            if (other != fragment && other.getId() == containerId && !other.isHidden()) {
                ft.hide(other);
            }
        }
        if (fragment == null) {
            fragment = create == null ? null : create.create();
            if (fragment != null) {
                ft.add(containerId, fragment, tag);
            }
        } else {
            ft.show(fragment);
        }
        ft.commitNowAllowingStateLoss();
        return fragment;
    }

    /** Makes a container's fragment the first time it is shown; may return null for none. */
    public interface FragmentFactory {
        Fragment create();
    }

    /** The listener (and what it is told with) of the dialogs this activity shows next. */
    public void setDialogEventListener(IDefaultFooterListener listener, Object msg) {
        mDialogListener = listener;
        mDialogMsg = msg;
    }

    @Override
    public IDefaultFooterListener getDialogEventListener() {
        return mDialogListener;
    }

    @Override
    public Object getDialogEventMsg() {
        return mDialogMsg;
    }

    public AlertDialogController getAlertDialogController() {
        if (mAlertDialogController == null) {
            mAlertDialogController = new AlertDialogController(this);
        }
        return mAlertDialogController;
    }

    /** The activity's handler (APP.sendEmptyMessage): a message goes on to its shown app screens. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), msg -> {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()) {
                        ((BaseFragment<?>) f).getHandler().sendMessage(Message.obtain(msg));
                    }
                }
                return true;
            });
        }
        return mHandler;
    }
}
