/*
 * Hooks every android.app.Dialog show and dismiss so the reading screen can track whether a dialog
 * is covering it. Each hook looks at the current activity. If it is an ActivityBase whose top
 * cover fragment is a BookBrowserFragment, or BookBrowserFragment.mIsInReading is set, show pauses
 * and hides the MidAdVideoPlayer video and sets ReadingDialogState.isDialogShowing to true.
 * Dismiss sets that flag back to false. Both hooks swallow any exception from this check and
 * always end by calling the dialog's twin method, so showing or dismissing still happens.
 */
package com.torbedor.app.vod.scene.dialog;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.ReadingDialogState;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

class BaseDialog$_boostWeave {
    private BaseDialog$_boostWeave() {
    }

    /**
     * Through Lancet, this body runs for dismiss on Dialog and all its subclasses, because the
     * scope is Scope.ALL.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(BaseDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Either test is enough, so a reader that is not the top cover fragment still
                // counts while mIsInReading is true.
                boolean isCoverFragment = (fragment instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading;
                if (isCoverFragment) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Only the flag is cleared here; the video hidden by the show hook is not
                    // resumed.
                    ReadingDialogState.isDialogShowing = false;
                }
            }
        } catch (Exception ex) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + ex);
        } finally {
            // The twin call sits in finally so the dialog is dismissed even when looking up the
            // activity or fragment throws.
            dialog.dismiss$___twin___();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(BaseDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                boolean isCoverFragment = (fragment instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading;
                if (isCoverFragment) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The video is paused and hidden only in the reading case; dialogs on other
                    // screens leave it as it was.
                    com.torbedor.iReader.ad.video.MidAdVideoPlayer.pauseVideo();
                    com.torbedor.iReader.ad.video.MidAdVideoPlayer.hideVideo();
                    ReadingDialogState.isDialogShowing = true;
                }
            }
        } catch (Exception ex) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + ex);
        } finally {
            // The twin call sits in finally so the dialog is still shown when the fragment check
            // fails.
            dialog.show$___twin___();
        }
    }

}
