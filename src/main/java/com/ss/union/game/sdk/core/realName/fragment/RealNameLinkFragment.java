/*
 * Presents the quick real-name verification choice: a consent checkbox, a quick-verify button, a
 * manual-entry button and a close button. Quick verify runs through RealNameVerifier.quickVerify.
 * Success goes to the shared state listener, this fragment's callback and RealNameManager before
 * the page closes. Failure is tracked and handed to the listener, whose onError passes it to
 * RealNameManager's callback. Closing opens RealNameRetentionFragment with type 1, which reads the
 * same static listener through getListener.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import tracker.RealNameTracker;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.SpanTextBuilder;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameReporter;
import com.ss.union.game.sdk.core.realName.RealNameStore;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.verify.RealNameVerifier;
import com.ss.union.game.sdk.core.realName.presenter.RealNameContract;
import com.ss.union.game.sdk.core.realName.presenter.RealNameLinkPresenter;
import result.RealNameResult;
import privacy.PrivacyNavigator;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class RealNameLinkFragment extends BaseFragment implements RealNameContract.RealNameView {
    private CheckBox privacyCheckBox;
    private TextView linkButton;
    private TextView writeButton;
    private ImageView closeButton;
    private TextView privacyText;
    private TextView showLinkText, showLinkText2;
    private LGRealNameCallback callback;
    /**
     * Static, so one listener is shared by every instance; each initListener call replaces it, and
     * RealNameRetentionFragment reads it through getListener. onDestroy lets it go with the page.
     */
    private static RealNameFragment.RealNameStateListener listener; // 实名认证状态监听器

    /**
     * Creates a fresh presenter on each call; initPresenter delegates here, so a subclass can
     * override this to supply another presenter.
     */
    protected RealNameLinkPresenter createPresenter() {
        return new RealNameLinkPresenter();
    }

    @Override
    protected void initListener() {
        // The consent box starts checked only when the app config turns the real-name check on;
        // otherwise the user must tick it before quick verify is allowed.
        if (ConfigManager.AppConfig.isRealNameCheck()) {
            privacyCheckBox.setChecked(true);
        }
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Manual entry goes back to the full real-name form with CODE_108; this page is
                // not closed here.
                RealNameReporter.showRealName(RealNameFragment.CODE_108, null);
                //上报
                RealNameTracker.trackWriteClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Quick verify is blocked until the agreement box is ticked; the toast asks for
                // it, and nothing is tracked or sent.
                if (!privacyCheckBox.isChecked()) {
                    ToastUtil.getInstance().showToast("请先勾选认证服务协议协议后，再进行快速认证！");
                } else {
                    //上报
                    RealNameTracker.trackLinkClick();
                    RealNameVerifier.quickVerify(new LGRealNameCallback() {
                        @Override
                        public void onSuccess() {
                            // The flags are read from RealNameResult once the verifier reports
                            // success, and the limited flag is then saved through RealNameStore.
                            // onVerifySuccess already calls close, so the page is closed by the
                            // time the toast shows.
                            onVerifySuccess(RealNameResult.RealNameResultInfo.isAllVerify(), RealNameResult.RealNameResultInfo.isLimitedState());
                            RealNameStore.saveLimitedState(RealNameResult.RealNameResultInfo.isLimitedState());
                            close();
                            ToastUtil.getInstance().showToast("快速认证通过，祝您游戏愉快");
                        }

                        @Override
                        public void onFail(int code, String message) {
                            onVerifyFail(code, message);
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Nothing is reported yet: the retention dialog opens with type 1, where leaving
                // reports the failure and choosing to stay brings this quick-verify screen back.
                onRetentionChoice(-1004, false);
                RealNameTracker.trackCloseClick();//点击关闭按钮
                close();
                RealNameRetentionFragment.show(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Set as the shared static listener: onSuccess closes this instance, and onError forwards
        // to whatever callback RealNameManager holds, doing nothing when none is set.
        setListener(new RealNameFragment.RealNameStateListener() {
            @Override
            public void onSuccess(boolean isAllVerify, boolean isLimitedState) {
                RealNameLinkFragment.this.close();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback = RealNameManager
                        .getInstance()
                        .getCallback();
                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    protected IPresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        privacyCheckBox = (CheckBox) findViewById("lg_privacy_checkbox");
        writeButton = (TextView) findViewById("lg_real_name_write");
        linkButton = (TextView) findViewById("lg_real_name_link");
        closeButton = (ImageView) findViewById("lg_rl_close");
        privacyText = (TextView) findViewById("lg_real_name_privacy_container");
        showLinkText = (TextView) findViewById("lg_real_name_show_link");
        showLinkText2 = (TextView) findViewById("lg_real_name_show_link2");
        // The span covers indices 0 to 6, the whole six-character agreement label, so the entire
        // text is styled and clickable.
        privacyText.setText(SpanTextBuilder.create("认证服务协议")
                .setStyle(0, 6)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        PrivacyNavigator.showPrivacy(2, RealNameLinkFragment.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    // Left empty so the default link colour and underline are not drawn; the look
                    // comes from setStyle.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {

                    }
                }, 0, 6)
                .build());
        // A fully transparent highlight hides the tap flash on the span, and LinkMovementMethod is
        // what lets the ClickableSpan receive touches at all.
        privacyText.setHighlightColor(Color.parseColor("#00000000"));
        privacyText.setMovementMethod(new LinkMovementMethod());
        // init value
        if (!TextUtils.isEmpty(RealNameResult.RealNameResultInfo.getShowLinkText())) {
            showLinkText.setText(RealNameResult.RealNameResultInfo.getShowLinkText());
        }
        if (!TextUtils.isEmpty(RealNameResult.RealNameResultInfo.getShowLinkText2())) {
            showLinkText2.setText(RealNameResult.RealNameResultInfo.getShowLinkText2());
        }
        RealNameTracker.trackLinkShow();
    }

    /**
     * Left empty: quick-verify results arrive through the callback passed to quickVerify, not
     * through these view methods.
     */
    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onFinish(boolean isLimitedState, boolean isSkip) {
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name_link_selection";
    }

    @Override
    protected void loadData() {
    }

    protected interface LinkResultListener {

        void onError(int code, String message);

        void onFinish(boolean isLimitedState, boolean isSkip);
    }

    /**
     * Notifies in a fixed order: the shared listener first (which closes the page), then tracking,
     * this fragment's callback, RealNameManager, then close. With isAllVerify true and
     * isLimitedState false, the manager receives (true, false) and the tracker receives false.
     */
    private void onVerifySuccess(boolean isAllVerify, boolean isLimitedState) {
        if (listener != null) {
            listener.onSuccess(isAllVerify, isLimitedState);
        }
        RealNameTracker.trackLinkSuccess(isLimitedState); // 上报数据：实名认证快认成功
        if (getCallback() != null) {
            ((LGRealNameCallback) getCallback()).onSuccess();
        }
        RealNameManager
                .getInstance()
                .notifySuccess(isAllVerify, isLimitedState);
        close();
    }

    /**
     * Clearing the static field on destroy stops it holding onto this page;
     * RealNameRetentionFragment then gets null from getListener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public static void show() {
        new OperationBuilder(new RealNameLinkFragment())
                .show();
    }

    /**
     * Writes the static field despite the this prefix, so the value is shared with every instance
     * and returned by getListener.
     */
    protected void setListener(RealNameFragment.RealNameStateListener listener) {
        this.listener = listener;
    }

    public static RealNameFragment.RealNameStateListener getListener() {
        return listener;
    }

    /**
     * With isExit true, the cancel message goes to RealNameManager and then to this fragment's
     * callback, and the page closes. With false, the page only steps back. The close button passes
     * false, so code -1004 is not reported from there.
     */
    private void onRetentionChoice(int errorCode, boolean isExit) {
        if (isExit) {
            RealNameManager
                    .getInstance()
                    .notifyFail(errorCode, "取消实名认证");
            if (getCallback() != null) {
                ((LGRealNameCallback) getCallback()).onFail(errorCode, "取消实名认证");
            }
            close();
        } else {
            back();
        }
    }

    /**
     * Only tracks and forwards; the listener's onError then reaches RealNameManager's callback,
     * and the page stays open for a retry or manual entry.
     */
    private void onVerifyFail(int errorCode, String errorMsg) {
        // 上报数据：实名认证快认失败
        RealNameTracker.trackVerifyFail(errorCode);
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }
}
