/*
 * Shows an anti-addiction notice page with a single confirm button. The BaseFragment hooks look up
 * the button, record a show event and wire the click. A click records a click event, tells
 * RealNameManager the notice was confirmed and closes the page. show opens a new instance through
 * OperationBuilder.
 */
package com.ss.union.game.sdk.core.antiAddiction.fragment;

import android.os.Bundle;
import android.view.View;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import tracking.AntiAddictionTracker;

/**
 * Anti-addiction notice page
 */
public class AntiAddictionFragment extends BaseFragment {
    public static final int REQUEST_CODE = 0xC9;//request code
    private View confirmButton;

    @Override
    protected String getLayoutId() {
        return "lg_fragment_anti_addiction";
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        return true;
    }

    @Override
    protected void initView() {
        this.confirmButton = findViewById("confirm_btn");
    }

    @Override
    protected void initData() {
        AntiAddictionTracker.trackShow();
    }

    @Override
    protected void initListener() {
        // Uses the confirmButton set in initView, so initView must run before this hook or this
        // line throws NullPointerException.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AntiAddictionTracker.trackConfirmClick();
                // Confirmation is reported to RealNameManager before back() closes the page.
                RealNameManager.getInstance().onAntiAddictionConfirmed();
                AntiAddictionFragment.this.back();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    protected void loadData() {
    }

    /**
     * Show fragments
     */
    public static void show() {
        new OperationBuilder(new AntiAddictionFragment()).show();
    }
}
