/*
 * Runs an abstract real-name verification screen that collects a name and an ID card number, then
 * passes them to the presenter for checking. The two text watchers and the card focus listener
 * write the shared flags nameEmpty and cardInvalid, and every change reads them through
 * updateSubmitState to enable or disable submit. Submit goes through the privacy checkbox check,
 * then verifyIdentity, and the presenter answers through onVerifySuccess or onVerifyFailed, which
 * notify listeners, callbacks and RealNameManager. initListener dereferences the views looked up
 * in initView, so initView must run first; initArgument supplies bundleType, which showPayMessage
 * reads.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.common.util.KeyboardUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.ScreenUtils;
import com.ss.union.game.sdk.common.util.SpanTextBuilder;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.common.util.logger.LogUtil;
import com.ss.union.game.sdk.core.antiAddiction.helper.AntiAddictionHelper;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameRecord.RealNameStore;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.mvp.RealNameContract;
import com.ss.union.game.sdk.core.realName.mvp.RealNamePresenter;

import java.util.regex.PatternSyntaxException;

import privacy.PrivacyNavigator;
import tracker.RealNameTracker;

/**
 * Subclasses provide the layout that holds the named views, and can change behaviour through
 * newPresenter, setSubmitListener and setStateListener.
 */
public abstract class RealNameFragment extends BaseFragment implements RealNameContract.RealNameView {
    private static final String MSG_FORMAT_ERROR = "填写格式不正确";
    private static final String MSG_ILLEGAL_CHAR = "身份证有非法字符！";
    private static final String MSG_TOO_LONG = "身份证长度不能超过18位！";

    /**
     * Only these two values change anything in setCardState; any other state passed there does
     * nothing.
     */
    private static final int STATE_ERROR = 1;
    private static final int STATE_NORMAL = 2;

    /**
     * Of these codes, only CODE_109 is read in this class, as a bundle type that swaps in the
     * payment message.
     */
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;


    /**
     * Argument bundle keys; initArgument reads KEY_BUNDLE_TYPE and KEY_SHOW_CLOSE_BTN.
     */
    protected static final String KEY_STYLE = "key_style";
    protected static final String KEY_BUNDLE_TYPE = "key_bundle_type";
    protected static final String KEY_SHOW_CLOSE_BTN = "key_show_close_btn";

    /**
     * Both flags start true, so submit stays disabled until the user has typed a name and a valid
     * card number.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;

    protected CheckBox privacyCheckBox;

    View rootView;
    LinearLayout contentLayout;
    ImageView closeView;
    /**
     * May be absent from a subclass layout, which is why showPayMessage checks it for null.
     */
    @Nullable
    TextView realNameMsgView;
    ImageView nameClearView;
    ImageView cardClearView;
    ImageView backView;
    EditText nameInput;
    EditText cardInput;
    TextView cardErrorView;
    TextView nameErrorView;
    TextView nextButton;
    ProgressBar loadingView;
    FrameLayout submitLayout;
    /**
     * Optional extra action, run just before submit() on each accepted click.
     */
    private View.OnClickListener submitListener;

    private LGRealNameCallback callback;

    /**
     * stateListener is set by a subclass; linkListener is re-read from RealNameLinkFragment on
     * each success.
     */
    private RealNameStateListener stateListener;
    private RealNameStateListener linkListener;
    private View cardIdLayout;

    /**
     * Stays 0 unless the argument bundle supplies KEY_BUNDLE_TYPE.
     */
    private int bundleType;
    private KeyboardUtils.KeyboardWatcher keyboardHelper;
    private TextView privacyTextView;
    private LinearLayout privacyLayout;

    @Override
    protected void initData() {
    }

    /**
     * Returns false when no bundle was given and leaves bundleType unchanged; with a bundle, a
     * missing key also keeps the current value.
     */
    @Override
    protected boolean initArgument(Bundle bundle) {
        if (bundle != null) {
            bundleType = bundle.getInt(KEY_BUNDLE_TYPE, bundleType);
            bundle.getBoolean(KEY_SHOW_CLOSE_BTN, true);
            return true;
        }
        return false;
    }

    /**
     * Wires the clear buttons, input validation, close, back, submit, privacy toggle and keyboard
     * avoidance, then applies the initial submit state and the pay message.
     */
    @Override
    protected void initListener() {
        nameClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput != null) {
                    nameInput.setText("");
                }
            }
        });

        cardClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardInput != null) {
                    cardInput.setText("");
                }
            }
        });

        // Both flags are still true here, so the button starts disabled.
        updateSubmitState();

        // setCardState(STATE_NORMAL) clears the error but also sets cardInvalid to false, so the
        // flag has to be recomputed from the current text right after it.
        cardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCardState(STATE_NORMAL, null);
                    cardInvalid = !isValidIdCard(cardInput.getText().toString());
                    RealNameTracker.trackCardFocus();
                }
            }
        });
        cardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 17 digits leaves cardInvalid true with no message; 17 digits plus "x"
                // passes and clears the error; 19 characters shows the too-long message.
                String cardNum = cardInput.getText().toString();

                if (!TextUtils.isEmpty(cardNum)) {
                    int numLen = cardNum.length();
                    if (numLen > 0) {
                        // Only lengths 15 and 18 show a format error, and over 18 is flagged as
                        // too long. Lengths 1–14, 16 and 17 show nothing but keep submit disabled.
                        cardInvalid = !isValidIdCard(cardNum);
                        if (numLen >= 15) {
                            if (numLen == 15 || numLen == 18) {
                                if (cardInvalid) {
                                    setCardState(STATE_ERROR, MSG_FORMAT_ERROR);
                                } else {
                                    setCardState(STATE_NORMAL, null);
                                }
                            } else if (numLen > 18) {
                                setCardState(STATE_ERROR, MSG_TOO_LONG);
                            }
                        }

                        if (cardClearView != null && cardClearView.getVisibility() == View.GONE) {
                            cardClearView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty field clears the error and sets cardInvalid to false, but
                    // updateSubmitState still keeps submit disabled because it also checks for
                    // empty text.
                    setCardState(STATE_NORMAL, null);

                    if (cardClearView != null && cardClearView.getVisibility() == View.VISIBLE) {
                        cardClearView.setVisibility(View.GONE);
                    }
                }

                updateSubmitState();
            }
        });


        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RealNameTracker.trackNameFocus();
                }
            }
        });
        // Any text of length one or more counts as a name, including plain spaces; no further
        // validation happens here.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() <= 0) {
                    if (nameClearView != null && nameClearView.getVisibility() == View.VISIBLE) {
                        nameClearView.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                } else {
                    if (nameClearView != null && nameClearView.getVisibility() == View.GONE) {
                        nameClearView.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                }
                updateSubmitState();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only steps back: the retention dialog then shown reports the failure if
                // the user leaves, and nothing if the user stays.
                finishWithError(-1004, false);
                RealNameTracker.trackClose();
                RealNameRetentionFragment.show(0);
            }
        });
        // The privacy check comes first; when the box is unchecked it only shows a toast, and
        // nothing is tracked or submitted.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPrivacyChecked()) {
                    RealNameTracker.trackSubmit();
                    if (submitListener != null) {
                        submitListener.onClick(v);
                    }
                    submit();
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithError(-1004, false);
            }
        });
        // Config can pre-check the agreement box; otherwise the user must tick it.
        if (ConfigManager.AppConfig.isRealNameCheck()){
            privacyCheckBox.setChecked(true);
        }
        // Tapping anywhere on the row toggles the checkbox, not only the box itself.
        privacyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                privacyCheckBox.setChecked(!privacyCheckBox.isChecked());
            }
        });
        // The back arrow is shown only when anti-addiction is enabled.
        backView.setVisibility(isRealNameRequired() ? View.VISIBLE : View.GONE);
        showPayMessage();

        // Scrolls the root view up just enough to keep the input visible above the keyboard, and
        // resets the scroll when the keyboard hides.
        keyboardHelper = KeyboardUtils.register(getContext(), getWindow(), new KeyboardUtils.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                rootView.scrollTo(0, 0);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                try {
                    // The portrait branch reads child 0 of rootView, so it returns early unless
                    // rootView is a FrameLayout with at least one child.
                    if (!(rootView instanceof FrameLayout) || ((FrameLayout) rootView).getChildCount() < 1) {
                        return;
                    }
                    if (isLandscape()) {
                        int[] location = new int[2];
                        cardIdLayout.getLocationInWindow(location);
                        int loc_y = location[1];
                        // Example: screen height 1080, card row at y=700 with height 120 gives 260
                        // px of space; a 400 px keyboard then scrolls by 140 px plus 5dp.
                        int spaceForInput = DensityUtil.getScreenHeight() - loc_y - cardIdLayout.getHeight();

                        if (keyboardHeight > (spaceForInput )) {
                            // 身份证输入框被键盘遮挡时，上移根布局
                            int scrollOffset = keyboardHeight - spaceForInput +  DensityUtil.dp2px(5f);
                            rootView.scrollTo(0, scrollOffset);
                        }
                    } else {
                        View contentParent = ((FrameLayout) rootView).getChildAt(0);
                        int[] location = new int[2];
                        contentParent.getLocationInWindow(location);
                        int loc_y = location[1];
                        int height = contentParent.getHeight();
                        // In portrait the whole content box must clear the keyboard, and the
                        // system bar height is added to the available space.
                        int spaceForContent = DensityUtil.getScreenHeight() + ScreenUtils.getSystemBarHeight() - loc_y - height;
                        if (keyboardHeight > spaceForContent) {
                            // 内容框被键盘遮挡时，上移根布局
                            int scrollOffset = keyboardHeight - spaceForContent + DensityUtil.dp2px(5f);
                            rootView.scrollTo(0, scrollOffset);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d("adjust rootView height exception : " + e);
                }
            }
        });
    }

    @Override
    protected IPresenter initPresenter() {
        return newPresenter();
    }

    /**
     * Views are looked up by resource name strings, so renaming a layout id breaks the cast or
     * leaves the field null.
     */
    @Override
    protected void initView() {
        rootView = findViewById("root_view");
        contentLayout = (LinearLayout) findViewById("lg_rl_ll");
        closeView = (ImageView) findViewById("lg_rl_close");
        nameClearView = (ImageView) findViewById("lg_name_del_iv");
        cardClearView = (ImageView) findViewById("lg_card_del_iv");
        nameInput = (EditText) findViewById("lg_rl_name_et");
        cardInput = (EditText) findViewById("lg_rl_card_et");
        cardErrorView = (TextView) findViewById("lg_card_error_tv");
        nameErrorView = (TextView) findViewById("lg_name_error_tv");
        nextButton = (TextView) findViewById("lg_rl_next");
        loadingView = (ProgressBar) findViewById("lg_rl_loading");
        submitLayout = (FrameLayout) findViewById("lg_submit_fl");
        realNameMsgView = (TextView) findViewById("real_name_msg_tv");
        backView = (ImageView) findViewById("lg_real_name_back");
        cardIdLayout = findViewById("lg_card_id_layout");
        privacyCheckBox = (CheckBox) findViewById("lg_privacy_checkbox");
        DensityUtil.setSize(privacyCheckBox,36);
        privacyTextView = (TextView) findViewById("lg_real_name_privacy_container");
        privacyLayout = (LinearLayout) findViewById("lg_privacy_layout");
        // The span covers characters 0 to 6, which is the whole six-character label; tapping it
        // opens PrivacyNavigator with 1.
        privacyTextView.setText(SpanTextBuilder.of("认证服务协议").range(0,6).clickable(new ClickableSpan(){
            @Override
            public void onClick(@NonNull View view) {
                PrivacyNavigator.open(1,RealNameFragment.this);
            }

            // Not calling super here leaves out the default link colour and underline, so the
            // label keeps its plain text style.
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
              // NO OP
            }
        },0,6).build());
        // A transparent highlight hides the tap flash, and LinkMovementMethod is required for the
        // ClickableSpan to receive clicks at all.
        privacyTextView.setHighlightColor(Color.parseColor("#00000000"));
        privacyTextView.setMovementMethod(new LinkMovementMethod());
        RealNameTracker.init();
    }

    /**
     * Scroll offsets were measured for the old orientation, so they are cleared, and an open
     * keyboard is hidden so that it has to reopen and trigger a fresh measurement.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //恢复界面滚动
        if (rootView != null) {
            rootView.scrollTo(0, 0);
        }

        if (keyboardHelper != null && keyboardHelper.isShowing() && getActivity() != null) {
            KeyboardUtils.hideSoftInput(getActivity(), rootView);
        }
    }

    /**
     * Releases the keyboard watcher registered in initListener so that it no longer calls back
     * into this dead view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

    @Override
    protected void loadData() {
    }

    /**
     * Only for CODE_109 does the header text switch to the payment-specific message.
     */
    private void showPayMessage() {
        if (bundleType == CODE_109 && realNameMsgView != null) {
            realNameMsgView.setText(ResourceUtils.getString("lg_tt_ss_real_name_msg_for_pay"));
        }
    }

    /**
     * Submit is enabled only when both fields hold text, nameEmpty is false and cardInvalid is
     * false; nextButton mirrors the layout's enabled state.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(nameInput.getText().toString())
                || TextUtils.isEmpty(cardInput.getText().toString())
                || nameEmpty
                || cardInvalid) {
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextButton.setEnabled(false);
            }
        } else {
            if (submitLayout != null) {
                submitLayout.setEnabled(true);
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * Shows the spinner in place of the button; both result handlers hide it again and restore the
     * button.
     */
    private void submit() {
        loadingView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        hideKeyboard();

        String realName = nameInput.getText().toString();
        String cardNum = cardInput.getText().toString();
        verifyIdentity(cardNum, realName);
    }

    /**
     * Returns true when the box is ticked; otherwise shows a toast and returns false.
     */
    private boolean isPrivacyChecked() {
        if (privacyCheckBox.isChecked()) {
            return true;
        }
        ToastUtil.getInstance().show("阅读并同意底部协议才可进行实名认证");
        return false;
    }

    /**
     * Whether verification is mandatory depends only on the anti-addiction switch.
     */
    private boolean isRealNameRequired() {
        if (AntiAddictionHelper.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Besides the visuals, this writes cardInvalid: true for error and false for normal.
     * STATE_ERROR with an empty message changes only the background and the flag.
     */
    private void setCardState(int state, String msg) {
        if (cardInput == null || cardErrorView == null) {
            return;
        }

        switch (state) {
            case STATE_ERROR:
                if (!TextUtils.isEmpty(msg)) {
                    cardErrorView.setVisibility(View.VISIBLE);
                    cardErrorView.setText(msg);
                }
                cardInput.setBackgroundResource(ResourceUtils.getDrawableId("lg_real_name_input_error"));
                cardInvalid = true;
                break;
            case STATE_NORMAL:
                if (cardErrorView.getVisibility() == View.VISIBLE) {
                    cardErrorView.setVisibility(View.GONE);
                }
                cardInput.setBackgroundResource(ResourceUtils.getDrawableId("lg_selector_real_name_input"));
                cardInvalid = false;
                break;
        }
    }


    protected void setSubmitListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    protected void setStateListener(RealNameStateListener listener) {
        this.stateListener = listener;
    }

    protected RealNamePresenter newPresenter() {
        return new RealNamePresenter();
    }

    /**
     * 校验身份证号格式：15位数字，或17位数字加1位校验码（数字或X）
     */
    public static boolean isValidIdCard(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            String newStr = str.toUpperCase();
            return newStr.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
        } catch (PatternSyntaxException e) {
            // 正则异常时视为通过
        }
        return true;
    }

    /**
     * With showError, the failure goes to RealNameManager and the callback before the screen
     * closes; without it, the fragment only goes back and nobody is notified.
     */
    private void finishWithError(int error, boolean showError) {
        if (showError) {
            RealNameManager.getInstance().notifyFail(error, getErrorMessage(error));
            if (getCallback() != null) {
                ((LGRealNameCallback) getCallback()).onFail(error, getErrorMessage(error));
            }
            close();
        } else {
            back();
        }
    }

    /**
     * Codes not listed, including any new server codes, fall back to the generic server error
     * text.
     */
    private static String getErrorMessage(int error) {
        switch (error) {
            case -1004:
                return "取消实名认证";
            case 40000:
                return "不能对游客账号进行实名";
            case 40001:
                return "该账号已经完成实名认证";
            case 40002:
                return "身份证号不合法";
            case 40003:
                return "实名认证失败";
            case 41000:
                return "当天实名认证次数达到限制";
            case 10002:
                return "自动登录token不合法";
            case 4:
                return "参数错误";
        }
        return "服务器出错,请稍后重试";
    }

    /**
     * Tracks the failure, informs the state listener, restores the button, and chooses the error
     * text by code: 40001 closes with a notified failure, 41000 gets a fixed daily-limit text, and
     * others use the server message or the local table.
     */
    private void handleVerifyFailed(int code, String msg) {
        RealNameTracker.trackFail(code);
        if (stateListener != null) {
            stateListener.onError(code, msg);
        }
        loadingView.setVisibility(View.GONE);
        cardErrorView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        switch (code) {
            case 40001:
                finishWithError(code, true);
                break;
            case 41000:
                cardErrorView.setText("实名次数已达限制，请明日重试");
                break;
            default:
                if (!TextUtils.isEmpty(msg)) {
                    cardErrorView.setText(msg);
                } else {
                    cardErrorView.setText(getErrorMessage(code));
                }
                break;
        }
        // The field is replaced with the manager's callback, which receives the raw message and
        // may receive null; this happens even after the 40001 path has already closed the screen.
        callback = RealNameManager.getInstance().getCallback();
        if (callback != null) {
            callback.onFail(code, msg);
        }
        ToastUtil.getInstance().show("实名信息验证失败，请核对");
    }

    /**
     * The cast relies on newPresenter returning a RealNamePresenter, which its return type
     * guarantees.
     */
    private void verifyIdentity(String cardNum, String realName) {
        ((RealNamePresenter) mPresenter).verify(cardNum, realName);
    }

    /**
     * Notifies the subclass listener, then the link screen's listener, then the fragment callback
     * and RealNameManager, in that order, before closing.
     */
    private void handleVerifySuccess(boolean newly, boolean isLocal) {

        if (stateListener != null) {
            stateListener.onSuccess(newly, isLocal);
        }
        this.linkListener = RealNameLinkFragment.getListener();
        if(this.linkListener != null){
            this.linkListener.onSuccess(newly,isLocal);
        }
        RealNameTracker.trackSuccess(isLocal);
        loadingView.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        if(getCallback() != null){
            ((LGRealNameCallback) getCallback()).onSuccess();
        }
        RealNameManager.getInstance().notifySuccess(newly, isLocal);

        close();
    }

    /**
     * Saves the result only after the success handling has run and the screen has been asked to
     * close.
     */
    @Override
    public void onVerifySuccess(boolean newly, boolean isLocal) {
        handleVerifySuccess(newly,isLocal);
        RealNameStore.save(isLocal);
    }

    @Override
    public void onVerifyFailed(int errCode, String message) {
        handleVerifyFailed(errCode, message);
    }

    /**
     * Lets a subclass react to the verification result before the shared handling updates the UI.
     */
    protected interface RealNameStateListener {
        void onError(int code, String message);

        void onSuccess(boolean newly, boolean isLocal);
    }
}
