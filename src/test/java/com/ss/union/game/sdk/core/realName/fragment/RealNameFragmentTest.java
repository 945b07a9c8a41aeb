/*
 * Exercises the real-name form opened by RealNameReporter.showRealName: ID-number rules,
 * validation feedback on the fields, submitting through the stub server, and the close path. Two
 * callbacks record outcomes as strings, one set on RealNameManager and one passed to the page, so
 * a test can compare what each of them heard. The result of a successful verification is read back
 * from the SDK's own preferences.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkPages;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameReporter;
import com.ss.union.game.sdk.core.realName.RealNameStore;
import com.ss.union.game.sdk.common.util.GlobalContext;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameFragmentTest {

    /**
     * Outcome logs, one per callback, each entry being "success" or "fail " followed by the code.
     */
    private final List<String> manager = new ArrayList<>();
    private final List<String> page = new ArrayList<>();
    private SdkPages pages;

    private static LGRealNameCallback into(List<String> log) {
        return new LGRealNameCallback() {
            @Override
            public void onSuccess() {
                log.add("success");
            }

            @Override
            public void onFail(int code, String message) {
                log.add("fail " + code);
            }
        };
    }

    /**
     * Runs before each test, so every test starts with the form showing and both logs empty.
     */
    @Before
    public void open() {
        pages = new SdkPages();
        RealNameManager.getInstance().setCallback(into(manager));
        RealNameReporter.showRealName(RealNameFragment.CODE_100, into(page));
        SdkPages.idle();
    }

    /**
     * Sets a field's text, then idles so the text-change handling has updated the error label and
     * the submit button before the test reads them.
     */
    private void type(String id, String text) {
        EditText field = pages.view(id);
        field.setText(text);
        SdkPages.idle();
    }

    @Test
    public void idNumberRules() {
        // Both 15- and 18-character numbers are accepted, and an 18-character number may end in X
        // of either case. X anywhere else, or in a 15-character number, is rejected.
        assertTrue(RealNameFragment.isValidIdCard("110101800101001"));
        assertTrue(RealNameFragment.isValidIdCard("110101199003070019"));
        assertTrue(RealNameFragment.isValidIdCard("11010119900307003X"));
        assertTrue(RealNameFragment.isValidIdCard("11010119900307003x"));
        assertFalse(RealNameFragment.isValidIdCard("1101011990030700Y3"));
        assertFalse(RealNameFragment.isValidIdCard("11010180010100X"));

        TextView error = pages.view("lg_card_error_tv");
        // Nineteen characters trip the length message before any format check runs.
        type("lg_rl_card_et", "1101011990030700191");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("身份证长度不能超过18位！", error.getText().toString());
        type("lg_rl_card_et", "11010180010100X");
        assertEquals("填写格式不正确", error.getText().toString());
        type("lg_rl_card_et", "11010119900307003X");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void submitNeedsValidFieldsAndTheAgreementThenVerifies() {
        View submit = pages.view("lg_submit_fl");
        CheckBox agree = pages.view("lg_privacy_checkbox");
        type("lg_rl_name_et", "张三");
        assertFalse(submit.isEnabled());
        // Submit becomes enabled only once both the name and a valid ID are filled in.
        type("lg_rl_card_et", "110101199003070019");
        assertTrue(submit.isEnabled());

        // With the agreement not ticked, the click verifies nothing: no callback fires and nothing
        // is stored.
        submit.performClick();
        SdkPages.idle();
        assertTrue(manager.isEmpty());
        assertFalse(verified());

        agree.setChecked(true);
        submit.performClick();
        // The answer comes from the stub server on another thread, so the test waits on the log
        // rather than on a fixed idle.
        SdkPages.await(() -> !manager.isEmpty());
        assertEquals(List.of("success"), manager);
        assertEquals(List.of("success"), page);
        assertTrue(verified());
        // This identity does not put the player in the limited state, and success closes the
        // dialog.
        assertFalse(RealNameStore.isLimitedState());
        assertNull(pages.top());
    }

    @Test
    public void aWrongIdentityShowsTheFailureAndStaysOpen() {
        // The same ID under another name; the stub server answers code 40003, which reaches the
        // manager callback.
        type("lg_rl_name_et", "张四");
        type("lg_rl_card_et", "110101199003070019");
        ((CheckBox) pages.view("lg_privacy_checkbox")).setChecked(true);
        pages.click("lg_submit_fl");
        SdkPages.await(() -> !manager.isEmpty());

        assertEquals(List.of("fail 40003"), manager);
        TextView error = pages.view("lg_card_error_tv");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("实名认证失败", error.getText().toString());
        // The form stays open with its next button still shown.
        assertEquals(View.VISIBLE, pages.view("lg_rl_next").getVisibility());
        assertFalse(verified());
    }

    @Test
    public void closeOpensTheRetentionPageAndStayingReportsNothing() {
        // Closing the form swaps in the retention page, and choosing to stay restores the form;
        // neither step reports to either callback.
        pages.click("lg_rl_close");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameRetentionFragment);
        pages.click("lg_real_name_not_exit");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameFormFragment);
        assertTrue(manager.isEmpty());
        assertTrue(page.isEmpty());
    }

    /** The verification the SDK keeps. */
    private static boolean verified() {
        // Mode 0 is MODE_PRIVATE; when no flag is stored this reads false.
        return GlobalContext.getContext().getSharedPreferences("lg_real_name", 0).getBoolean("verified", false);
    }
}
