/*
 * Asks the user whether to give up real-name verification. show(type) stores the type in a static
 * field before building the dialog, and the stay button reads it: type 0 reopens the real-name
 * form with CODE_100, and type 1 reopens the quick-verify page. Leaving reports code -7 to
 * RealNameManager's callback. When RealNameLinkFragment's shared listener is still set, leaving
 * also calls its onSuccess(false, false), which closes that page.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tracker.RealNameTracker;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameReporter;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class RealNameRetentionFragment extends BaseFragment {
    private TextView titleText;
    private TextView exitButton;
    private TextView notExitButton;
    private LGRealNameCallback callback;
    public static final String KEY_CONTENT = "key_content";
    private RealNameFragment.RealNameStateListener listener;
    /**
     * Static, so the most recent show call sets the type; any value other than 0 or 1 makes the
     * stay button only dismiss.
     */
    private static int retentionType = 0;
    private static final int PORTRAIT_HEIGHT_DP = 420;
    private static final int LANDSCAPE_HEIGHT_DP = 178;

    private void dismiss() {
        back();
    }

    public static void show(int type) {
        retentionType = type;
        new OperationBuilder(new RealNameRetentionFragment())
                .show();
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // Read once while listeners are set up; it can be null, for example after
        // RealNameLinkFragment.onDestroy has cleared it.
        listener = RealNameLinkFragment.getListener();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 上报数据，点击退出游戏按钮
                RealNameTracker.trackRetentionExit();
                // Fetched from RealNameManager at click time, so it is the callback registered at
                // that moment.
                callback = RealNameManager.getInstance()
                        .getCallback();
                RealNameTracker.trackVerifyFail(-7);
                callback.onFail(-7, "认证失败，手动关闭认证窗口");

                if (listener != null) {
                    // For the listener installed by RealNameLinkFragment, onSuccess only closes
                    // that page; the two flags are not used there.
                    listener.onSuccess(false, false);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        notExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 上报数据，点击取消退出游戏按钮
                RealNameTracker.trackRetentionStay();
                // Dismissed first, so the next page opens after this dialog has stepped back.
                dismiss();
                if (RealNameRetentionFragment.retentionType == 0) {
                    // The callback is left empty, so the reopened form's result is not handled
                    // here.
                    RealNameReporter.showRealName(RealNameFragment.CODE_100, new LGRealNameCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(int code, String message) {
                        }
                    });
                } else if (RealNameRetentionFragment.retentionType == 1) {
                    // 跳转快认界面
                    RealNameLinkFragment.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById("lg_real_name_retention_title");
        exitButton = (TextView) findViewById("lg_real_name_exit");
        notExitButton = (TextView) findViewById("lg_real_name_not_exit");
        RealNameTracker.trackRetentionShow(); // 上报数据，弹出退出游戏框
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name_retention";
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean onBackPressed() {
        // Back dismisses without tracking, reporting or reopening anything.
        dismiss();
        return false;
    }
}
