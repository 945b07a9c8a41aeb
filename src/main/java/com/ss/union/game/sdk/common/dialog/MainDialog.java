/*
 * A full-screen dialog that holds a stack of BaseFragment pages in its child fragment manager,
 * inside the lg_main_dialog_content container. The first page, set with setCurrentFragment, is
 * shown with a plain replace and no back stack entry. Later pages, pushed with
 * showFragment(before, current), hide the previous page and add the new one with slide animators
 * on the back stack. Back handling asks the top page first. It then pops if there are two or more
 * pages and the dialog is resumed, and otherwise leaves it to the base class. The argument Bundle
 * can override cancelable, transparent background, soft input mode and window animation, each
 * falling back to the base default.
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;

import com.ss.union.game.sdk.common.util.ResourceIdUtils;

import java.util.ArrayList;
import java.util.List;

public class MainDialog extends BaseDialogFragment {
    /**
     * First page to show; showCurrentFragment displays it and canRestoreFragment requires it.
     */
    private BaseFragment currentFragment;
    /**
     * Scratch bundle reused by getChildFragments for index lookups on versions below API 26.
     */
    private final Bundle fragmentKeyBundle = new Bundle();
    /**
     * Argument keys read by the overrides below; flowAnimation takes an OperationBuilder.Animation
     * type value.
     */
    public static final String flowAnimation = "flow_animation";
    public static final String bundleTransparentBackground = "bundle_transparent_background";
    public static final String bundleStatusBarStatus = "bundle_status_bar_status";
    public static final String bundleWindowSoftInputMode = "bundle_window_soft_input_mode";
    public static final String bundleCancelable = "bundle_cancelable";
    /**
     * True only between onResume and onPause; while false, back() dismisses the dialog instead of
     * popping, and handleBackPressed defers to the base class.
     */
    private boolean resumed = false;

    @Override
    protected String getLayoutName() {
        return "lg_dialog_main";
    }

    @Override
    public boolean isDialogFullScreen() {
        return true;
    }

    @Override
    protected void onPrepareWindow() {
    }

    @Override
    protected void onSetupDialog() {
    }

    @Override
    protected void onDialogShown() {
    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    protected boolean isDialogCancelable() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean(bundleCancelable, super.isDialogCancelable());
        }
        return super.isDialogCancelable();
    }

    @Override
    protected void showCurrentFragment() {
        // With no page set, the dialog is dismissed, and the following showFragment call ignores
        // the null page.
        if (currentFragment == null) {
            dismiss();
        }
        showFragment(null, currentFragment);
    }

    @Override
    protected boolean canRestoreFragment() {
        // Restoring needs both arguments and a first page to show again.
        return getArguments() != null && currentFragment != null;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected boolean isTransparentBackground() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean(bundleTransparentBackground, super.isTransparentBackground());
        }
        return super.isTransparentBackground();
    }

    @Override
    protected boolean handleBackPressed() {
        // The last element is taken as the top page. A page that returns true from onBackPressed
        // consumes the event before any pop.
        final List<Fragment> innerFragments = getChildFragments();
        if (innerFragments.size() > 0) {
            Fragment current = innerFragments.get(innerFragments.size() - 1);
            // 优先处理交给 子Fragment 处理
            if (current instanceof BaseFragment) {
                if (((BaseFragment) current).onBackPressed()) {
                    return true;
                }
            }
            if (innerFragments.size() > 1 && resumed) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return super.handleBackPressed();
    }

    @Override
    protected int getSoftInputMode() {
        Bundle arguments = getArguments();
        // Checked with containsKey so an absent key always yields the base mode, whatever default
        // the Bundle lookup would use.
        if (arguments != null && arguments.containsKey(bundleWindowSoftInputMode)) {
            return arguments.getInt(bundleWindowSoftInputMode, super.getSoftInputMode());
        }
        return super.getSoftInputMode();
    }

    @Override
    protected int getEnterAnimation() {
        Bundle arguments = getArguments();
        // DEFAULT, NONE and unknown values all keep the base animation. Example: if flowAnimation
        // is set to LEFT.type, the window uses the lg_style_dialog_animation_enter_left style.
        int animation = OperationBuilder.Animation.DEFAULT.type;
        if (arguments != null) {
            animation = arguments.getInt(flowAnimation, animation);
        }
        if (OperationBuilder.Animation.DEFAULT.type == animation) {
            return super.getEnterAnimation();
        }
        if (OperationBuilder.Animation.NONE.type == animation) {
            return super.getEnterAnimation();
        }
        if (OperationBuilder.Animation.LEFT.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_left");
        }
        if (OperationBuilder.Animation.RIGHT.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_right");
        }
        if (OperationBuilder.Animation.BOTTOM.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_bottom");
        }
        if (OperationBuilder.Animation.TOP.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_top");
        }
        return super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        // Mirrors getEnterAnimation with the exit styles, so a dialog leaves in the same direction
        // it entered from.
        Bundle arguments = getArguments();
        int animation = OperationBuilder.Animation.DEFAULT.type;
        if (arguments != null) {
            animation = arguments.getInt(flowAnimation, animation);
        }
        if (OperationBuilder.Animation.DEFAULT.type == animation) {
            return super.getExitAnimation();
        }
        if (OperationBuilder.Animation.NONE.type == animation) {
            return super.getExitAnimation();
        }
        if (OperationBuilder.Animation.LEFT.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_left");
        }
        if (OperationBuilder.Animation.RIGHT.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_right");
        }
        if (OperationBuilder.Animation.BOTTOM.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_bottom");
        }
        if (OperationBuilder.Animation.TOP.type == animation) {
            return ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_top");
        }
        return super.getExitAnimation();
    }

    /**
     * The four ids fill the enter, exit, pop-enter and pop-exit slots;
     * BaseFragment.onCreateAnimator recognises them and builds the slides in code. Pushing slides
     * the new page in from the right and the old one out to the left; popping reverses both.
     */
    private FragmentTransaction beginAnimatedTransaction() {
        return getChildFragmentManager().beginTransaction().setCustomAnimations(ResourceIdUtils.getAnimatorId("lg_animator_slide_in_right"),
                ResourceIdUtils.getAnimatorId("lg_animator_slide_out_left"), ResourceIdUtils.getAnimatorId("lg_animator_slide_in_left"),
                ResourceIdUtils.getAnimatorId("lg_animator_slide_out_right"));
    }

    public void back() {
        // Pops only when there is a page underneath and the dialog is resumed; otherwise the whole
        // dialog is dismissed.
        if (getChildFragments().size() > 1 && resumed) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }

    public List<Fragment> getChildFragments() {
        final List<Fragment> innerFragments = new ArrayList<>();
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            // 低于 API 26 时 FragmentManager 没有 getFragments()，按序号逐个取出
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Asks the manager for index 0, 1, 2 and so on through the shared bundle's key,
                // and stops at the first index that yields no fragment or throws.
                int index = 0;
                while (true) {
                    fragmentKeyBundle.putInt("key", index++);
                    Fragment innerFragment = null;
                    try {
                        innerFragment = fragmentManager.getFragment(fragmentKeyBundle, "key");
                    } catch (Exception ex) {
                    }
                    if (innerFragment == null) {
                        break;
                    }
                    innerFragments.add(innerFragment);
                }
            } else {
                innerFragments.addAll(fragmentManager.getFragments());
            }
        } catch (Throwable ex) {
        }
        // Any failure returns whatever was collected so far, possibly an empty list, so callers
        // never receive null.
        return innerFragments;
    }

    public void showFragment(BaseFragment before, BaseFragment current) {
        if (current != null) {
            // Bound before the transaction so the page's navigation methods already have a host
            // when its lifecycle starts.
            current.bind(this);

            // With no previous page, the container content is replaced without animation or back
            // stack entry, tagged with the page's simple class name.
            if (before == null) {
                // 初始化加载
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(ResourceIdUtils.getId("lg_main_dialog_content"), current, current.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            } else {
                // 切换过渡
                final String tagName = current.getClass().getSimpleName();
                // The previous page is hidden, not removed, so popping this back stack entry
                // removes the new page and shows the old one again with the reverse slide.
                beginAnimatedTransaction().hide(before).add(ResourceIdUtils.getId("lg_main_dialog_content"), current, tagName).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }
}
