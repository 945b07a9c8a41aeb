package com.torbedor.iReader.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The app's activity base: hosts the app's fragments (support library) in a container.
 */
public class ActivityBase extends FragmentActivity {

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
}
