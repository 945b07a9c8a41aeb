/*
 * Asks ResourceIdUtils and ResourceUtils for each name and treats a result of 0 as a resource that
 * does not exist; every assertion carries the name, so a failure says which one is missing.
 */
package com.ss.union.game.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every resource the game SDK's pages look up by name exists under that name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdUtilsTest {

    private static final String[] LAYOUTS = {"lg_dialog_main", "lg_browser", "lg_fragment_anti_addiction",
            "lg_fragment_real_name", "lg_fragment_real_name_link_selection", "lg_fragment_real_name_reminder",
            "lg_fragment_real_name_retention", "lg_permission_reminder"};
    /**
     * Written as one space-separated string and split on single spaces, so two spaces in a row
     * would yield an empty name that cannot resolve.
     */
    private static final String[] IDS = ("confirm_btn lg_browser_back lg_browser_container lg_browser_loading_fail_container "
            + "lg_browser_loading_fail_reload lg_browser_progress_bar lg_browser_title lg_browser_title_container "
            + "lg_browser_web_view lg_card_del_iv lg_card_error_tv lg_card_id_layout lg_main_dialog_content lg_name_del_iv "
            + "lg_name_error_tv lg_permission_reminder_tv lg_privacy_checkbox lg_privacy_layout lg_real_name_back "
            + "lg_real_name_exit lg_real_name_link lg_real_name_not_exit lg_real_name_privacy_container "
            + "lg_real_name_reminder_confirm lg_real_name_reminder_iv_shadow lg_real_name_reminder_scroll_view "
            + "lg_real_name_reminder_title lg_real_name_reminder_tv_content lg_real_name_retention_title "
            + "lg_real_name_show_link lg_real_name_show_link2 lg_real_name_write lg_rl_card_et lg_rl_close lg_rl_ll "
            + "lg_rl_loading lg_rl_name_et lg_rl_next lg_submit_fl real_name_msg_tv root_view").split(" ");

    @Test
    public void everyNameResolves() {
        for (String name : LAYOUTS) assertNotEquals(name, 0, ResourceIdUtils.getLayoutId(name));
        for (String name : IDS) assertNotEquals(name, 0, ResourceIdUtils.getId(name));
        // Each of the four directions needs both an enter and an exit style, eight lookups in all;
        // the bottom pair is the one MainDialogTest expects for the BOTTOM animation.
        for (String d : new String[]{"left", "right", "bottom", "top"}) {
            assertNotEquals(d, 0, ResourceIdUtils.getStyleId("lg_style_dialog_animation_enter_" + d));
            assertNotEquals(d, 0, ResourceIdUtils.getStyleId("lg_style_dialog_animation_exit_" + d));
        }
        // These are the slide animators the pages' transitions ask for, one in and one out on each
        // side.
        for (String name : new String[]{"lg_animator_slide_in_right", "lg_animator_slide_out_left",
                "lg_animator_slide_in_left", "lg_animator_slide_out_right"}) {
            assertNotEquals(name, 0, ResourceIdUtils.getAnimatorId(name));
        }
        // Drawables and strings go through ResourceUtils rather than ResourceIdUtils, and the
        // string check compares the text itself, not just that it resolves.
        assertNotEquals(0, ResourceUtils.getDrawableId("lg_real_name_input_error"));
        assertNotEquals(0, ResourceUtils.getDrawableId("lg_selector_real_name_input"));
        assertEquals("根据国家相关规定，未完成实名认证的用户不能充值，请先完成实名认证",
                ResourceUtils.getString("lg_tt_ss_real_name_msg_for_pay"));
    }
}
