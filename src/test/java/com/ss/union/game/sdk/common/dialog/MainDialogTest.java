/*
 * Drives the SDK's MainDialog under Robolectric. Pages reach the dialog in two ways: through the
 * real-name and browser entry points, or directly with setCurrentFragment. The tests check the
 * dialog's child-fragment stack, the window settings taken from the argument bundle, and how the
 * back key is handled. SdkPages supplies the host activity, finds the dialog by its "MainDialog"
 * tag and sends back keys to its window. Idling the main looper after each action lets fragment
 * transactions commit before the assertions read them.
 */
package com.ss.union.game.sdk.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.ss.union.game.sdk.SdkPages;
import com.ss.union.game.sdk.common.util.ResourceIdUtils;
import com.ss.union.game.sdk.core.browser.BrowserFragment;
import com.ss.union.game.sdk.core.realName.RealNameReporter;
import com.ss.union.game.sdk.core.realName.fragment.RealNameFormFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameReminderFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameRetentionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDialogTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a freshly set-up activity with
     * no dialog showing.
     */
    private final SdkPages pages = new SdkPages();

    @Test
    public void pagesStackSlideAndPopOnePerBackPress() {
        // Code 100 with no callback opens the dialog with the form as its only page.
        RealNameReporter.showRealName(100, null);
        MainDialog dialog = pages.top();
        assertEquals(1, dialog.getChildFragments().size());

        // The agreement link pushes a browser page over the form.
        android.widget.TextView link = pages.view("lg_real_name_privacy_container");
        android.text.Spanned text = (android.text.Spanned) link.getText();
        // Calls the first ClickableSpan directly, as a tap on the link text would; the idle that
        // follows lets the push commit.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        SdkPages.idle();
        BaseFragment form = (BaseFragment) dialog.getChildFragments().get(0);
        assertEquals(2, dialog.getChildFragments().size());
        // The page below is hidden rather than removed, which is why one back press can reveal it
        // again.
        assertTrue(form.isHidden());
        // Asking the form for the slide-in animator shows that the id resolves to a real
        // ObjectAnimator rather than null.
        assertTrue(form.onCreateAnimator(0, true, ResourceIdUtils.getAnimatorId("lg_animator_slide_in_right")) instanceof ObjectAnimator);

        // The first back pops only the browser page; the second finds a single page left and
        // closes the whole dialog.
        pages.back();
        assertEquals(1, dialog.getChildFragments().size());
        assertTrue(dialog.getChildFragments().get(0) instanceof RealNameFormFragment);
        pages.back();
        assertNull(pages.top());
    }

    @Test
    public void argumentsSetCancelableBackgroundSoftInputAndAnimation() {
        Bundle args = new Bundle();
        // Each key is a field of MainDialog; BOTTOM selects the bottom pair of enter and exit
        // window-animation styles.
        args.putBoolean(MainDialog.bundleCancelable, false);
        args.putBoolean(MainDialog.bundleTransparentBackground, true);
        args.putInt(MainDialog.bundleWindowSoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        args.putInt(MainDialog.flowAnimation, OperationBuilder.Animation.BOTTOM.type);
        MainDialog dialog = new MainDialog();
        dialog.setArguments(args);
        dialog.setCurrentFragment(new RealNameReminderFragment());
        dialog.show(pages.activity.getFragmentManager(), "MainDialog");
        SdkPages.idle();

        WindowManager.LayoutParams attrs = dialog.getDialog().getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, attrs.softInputMode);
        int style = ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_bottom");
        // Checked first so that the equality below cannot pass on two zeros when the style name
        // fails to resolve.
        assertNotEquals(0, style);
        assertEquals(style, attrs.windowAnimations);
        ColorDrawable background = (ColorDrawable) dialog.getDialog().getWindow().getDecorView().getBackground();
        assertEquals(Color.TRANSPARENT, background.getColor());

        // Held before dismissing so the same window can still be read after the dialog closes;
        // dismissing switches it to the matching exit style.
        android.app.Dialog window = dialog.getDialog();
        dialog.dismiss();
        assertEquals(ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_bottom"), window.getWindow().getAttributes().windowAnimations);
    }

    @Test
    public void aDialogThatIsNotCancelableKeepsTheBackKey() {
        Bundle args = new Bundle();
        args.putBoolean(MainDialog.bundleCancelable, false);
        MainDialog dialog = new MainDialog();
        dialog.setArguments(args);
        dialog.setCurrentFragment(BrowserFragment.newInstance("http://127.0.0.1/x"));
        dialog.show(pages.activity.getFragmentManager(), "MainDialog");
        SdkPages.idle();
        // The dialog is not cancelable, so the back key leaves it showing.
        pages.back();
        assertNotNull(pages.top());
        // Opaque backdrop unless the arguments ask for a transparent one.
        ColorDrawable background = (ColorDrawable) dialog.getDialog().getWindow().getDecorView().getBackground();
        assertNotEquals(Color.TRANSPARENT, background.getColor());
    }

    /**
     * The same retention page with lazy loading switched on, so the test can check that the lazy
     * path sets the page up when it is shown.
     */
    public static class LazyRetentionFragment extends RealNameRetentionFragment {
        @Override
        protected boolean isOpenLazyLoad() {
            return true;
        }
    }

    @Test
    public void aLazyPageShownDirectlyInitializesOnceVisible() {
        new OperationBuilder(new LazyRetentionFragment()).show();
        // A click listener on the exit button shows that the page's setup ran, even though the
        // page was shown directly rather than switched to.
        assertTrue(pages.view("lg_real_name_exit").hasOnClickListeners());
    }
}
