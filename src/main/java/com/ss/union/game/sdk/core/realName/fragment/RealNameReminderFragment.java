/*
 * Shows a reminder dialog with a scrollable body and a confirm button; the body text is passed
 * through show. Confirming or pressing back calls the reminder callback's close and steps back.
 * The body is capped at 420 dp in portrait and 178 dp in landscape. The cap is applied at creation
 * and again on each orientation change. Longer text scrolls under a visible shadow, and shorter
 * text wraps.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameReminderCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class RealNameReminderFragment extends BaseFragment {

    /**
     * Bundle key under which show stores the body text and initArgument reads it back.
     */
    public static final String KEY_CONTENT = "key_content";
    /**
     * Caps in dp, converted to pixels by DensityUtil before being compared with the measured text
     * height.
     */
    private static final int PORTRAIT_HEIGHT_DP = 420;
    private static final int LANDSCAPE_HEIGHT_DP = 178;

    private TextView titleText;
    private ScrollView scrollView;
    private TextView contentText;
    private TextView confirmButton;
    private ImageView shadowImage;

    private LGRealNameReminderCallback callback;
    private String content;

    @Override
    protected boolean initArgument(Bundle arguments) {
        // Missing arguments leave content null, and the dialog still opens.
        if (arguments != null) {
            content = arguments.getString(KEY_CONTENT);
        }
        return true;
    }

    @Override
    protected void initData() {
        // Null or empty content keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onConfirm();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById("lg_real_name_reminder_title");
        scrollView = (ScrollView) findViewById("lg_real_name_reminder_scroll_view");
        contentText = (TextView) findViewById("lg_real_name_reminder_tv_content");
        confirmButton = (TextView) findViewById("lg_real_name_reminder_confirm");
        shadowImage = (ImageView) findViewById("lg_real_name_reminder_iv_shadow");

        // The cap is chosen from the orientation at creation; the screenChange2 overrides apply
        // the other cap when the orientation flips.
        if (isLandscape()) {
            applyLandscapeHeight();
        } else {
            applyPortraitHeight();
        }
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name_reminder";
    }

    @Override
    protected void loadData() {

    }

    /**
     * The callback is optional; without one the dialog just steps back.
     */
    private void onConfirm() {
        if (callback != null) {
            callback.close();
        }
        back();
    }

    @Override
    protected boolean onBackPressed() {
        // Back goes through the same path as the confirm button, so the callback's close still
        // runs.
        onConfirm();
        return false;
    }

    @Override
    protected void screenChange2Landscape() {
        super.screenChange2Landscape();
        applyLandscapeHeight();
    }

    @Override
    protected void screenChange2Portrait() {
        super.screenChange2Portrait();
        applyPortraitHeight();
    }

    private void applyPortraitHeight() {
        setContentHeight(DensityUtil.dp2px(PORTRAIT_HEIGHT_DP));
    }

    private void applyLandscapeHeight() {
        setContentHeight(DensityUtil.dp2px(LANDSCAPE_HEIGHT_DP));
    }

    /**
     * 设置父布局高度
     * 面板内容大于指定高度则显示阴影，否则侧为自适应
     *
     * @param maxHeight 内容区域期望的最大高度
     */
    private void setContentHeight(final int maxHeight) {
        // Posting defers the measurement until the text view has been laid out, when getHeight
        // returns a real value instead of 0.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                int contentHeight = contentText.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                // Example: at a density of 2 the portrait cap is 840 px. Text 900 px tall pins the
                // scroll view at 840 px and shows the shadow, while text 600 px tall wraps and
                // hides it. A height exactly equal to the cap counts as overflowing.
                if (contentHeight >= maxHeight) {
                    layoutParams.height = maxHeight;
                    shadowImage.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    shadowImage.setVisibility(View.GONE);
                }
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }

    public static void show(String content, LGRealNameReminderCallback callback) {
        RealNameReminderFragment reminderFragment = new RealNameReminderFragment();

        Bundle arguments = new Bundle();
        // The text travels in the arguments bundle, while the callback is set directly on the
        // instance.
        arguments.putString(KEY_CONTENT, content);
        reminderFragment.setArguments(arguments);
        reminderFragment.setReminderCallback(callback);

        new OperationBuilder(reminderFragment)
                .show();
    }

    private void setReminderCallback(LGRealNameReminderCallback callback) {
        this.callback = callback;
    }
}
