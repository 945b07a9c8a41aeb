/*
 * A page shown inside a MainDialog. It wraps its layout in a FrameLayout, runs a fixed setup
 * sequence, and tracks visibility to drive lazy loading and per-page status bar styling. init
 * checks the arguments, binds the presenter, then calls initView, initData, initListener and
 * loadData in that order. If the arguments fail the check, it goes back instead. Without lazy
 * loading, init runs from onActivityCreated; with it, lazyLoad waits until the page is both
 * visible and has a view. The navigation methods hide the keyboard and then hand off to the dialog
 * given through bind. onDestroyView clears the flags and detaches the presenter, so the next view
 * starts fresh.
 */
package com.ss.union.game.sdk.common.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.mvp.IView;
import com.ss.union.game.sdk.common.util.AntiShakeClickListener;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.common.util.GlobalContext;
import com.ss.union.game.sdk.common.util.LoadingDialogUtils;
import com.ss.union.game.sdk.common.util.ResourceIdUtils;
import com.ss.union.game.sdk.common.util.StatusBarUtils;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.common.util.logger.DebugLogger;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

import layout.ViewInflater;

/**
 * C is the type of the object given to setCallback, and P is the presenter type returned by
 * initPresenter.
 */
public abstract class BaseFragment<C, P extends IPresenter> extends Fragment implements IView {
    /**
     * The FrameLayout created in onCreateView that holds the page's layout; findViewById and
     * hideKeyboard search only inside it, so both find nothing before the view exists.
     */
    protected ViewGroup containerView;
    /**
     * Set on attach, or taken from the container in onCreateView if attach never set it;
     * getContext is overridden to return this field, so it is null before either happens.
     */
    private Context mContext;

    /** Fragment显示的时候 为true，否则为false */
    protected boolean isVisible = false;

    /** 是否懒加载（包含：初始化数据完成的情况） */
    protected boolean isLazyLoad = false;

    /**
     * True from onPause until the next onResume or onCreateView; nothing in this class reads it.
     */
    protected boolean isPaused;

    /**
     * Holds the dialog from LoadingDialogUtils.show until hideLoading dismisses it and clears the
     * field; a second showLoading replaces the held reference.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Host dialog set by bind; while it is null, getWindow and getDialog return null and back,
     * navigation, replace and close do nothing.
     */
    private MainDialog baseDialog;

    private C mCallback;

    /** 在子类中实现 */
    protected P mPresenter;

    /** 当前屏幕方向 */
    private int orientation = -1;

    /**
     * Cached simple class name, computed on first use by getTAG.
     */
    private String innerTAG;

    /**
     * Set at the end of onCreateView and cleared in onDestroyView; lazyLoad and setUserVisibleHint
     * use it to wait for a view.
     */
    private boolean isViewCreated = false;


    private void dismissProgressDialog() {
        LoadingDialogUtils.dismiss(mProgressDialog);
        mProgressDialog = null;
    }

    /**
     * All three conditions must hold, and isLazyLoad blocks repeats. Example:
     * setUserVisibleHint(true) arrives before the view exists, so it only records isVisible. Later
     * onActivityCreated calls lazyLoad, all three checks pass, and init runs once.
     */
    private void lazyLoad () {
        if (isVisible && isViewCreated && !isLazyLoad) {
            isLazyLoad = true;
            init();
        }
    }

    /**
     * A null presenter is stored as null and nothing is attached, so subclasses without a
     * presenter skip this step.
     */
    private void presenterBindView(P presenter) {
        mPresenter = presenter;
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
    }

    private void presenterUnBindView() {
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
    }

    private void showProgressDialog() {
        mProgressDialog = LoadingDialogUtils.show();
    }

    /**
     * Applies to the host dialog's window, not the fragment, so each page restyles the shared
     * status bar when it becomes visible; nothing happens while unbound.
     */
    private void updateStatusBarUI() {
        if (getDialog() != null) {
            if (isShowStatusBar()) {
                StatusBarUtils.showStatusBar(getDialog());
                StatusBarUtils.setStatusBarColor(getDialog(), statusBarColor());
                StatusBarUtils.setStatusBarDarkMode(getDialog(), isStatusBarDarkMode());
            } else {
                StatusBarUtils.hideStatusBar(getDialog());
            }
        }
    }

    /** 初始化参数 */
    protected abstract boolean initArgument(Bundle bundle);

    /** 初始化 presenter */
    protected P initPresenter() {
        return null;
    };

    /** 必须实现该方法，初始化 view */
    protected abstract void initView();

    /** 必须实现该方法，初始化 data */
    protected abstract void initData();

    /** 必须实现该方法，初始化 listener */
    protected abstract void initListener();


    /**
     * 加载布局的布局名字
     * <p>R.layout.message -> "message"</>
     */
    protected abstract String getLayoutId();

    /**
     * Used only when getLayoutId returns an empty name; otherwise the named layout is inflated
     * instead.
     */
    protected View getContentView() {
        return null;
    }

    /** 必须实现该方法，加载数据 */
    protected abstract void loadData();

    /**
     * < delegate >
     */

    protected <T extends View> T findViewById(String id) {
        // Resolves the resource name to an id at run time, then searches the container.
        return findViewById(ResourceIdUtils.getId(id));
    }

    protected <T extends View> T findViewById(int id) {
        return containerView == null ? null : containerView.findViewById(id);
    }

    protected View.OnClickListener antiShake(View.OnClickListener listener) {
        return new AntiShakeClickListener(listener);
    }

    protected C getCallback() {
        return mCallback;
    }

    /**
     * Null when the page is unbound or the host's own dialog has not been created yet.
     */
    protected Window getWindow() {
        return this.baseDialog == null ? null : (this.baseDialog.getDialog() == null ? null :
                this.baseDialog.getDialog().getWindow());
    }

    protected MainDialog getDialog() {
        return this.baseDialog;
    }

    public void setCallback(C callback) {
        mCallback = callback;
    }

    protected int layoutId(String layoutName) {
        return ResourceIdUtils.getLayoutId(layoutName);
    }

    /**
     * True only when the host holds at least two child pages, that is, when there is a page
     * underneath to return to.
     */
    protected boolean canShowBack() {
        if (this.baseDialog != null) {
            List<Fragment> innerFragments = this.baseDialog.getChildFragments();
            return innerFragments != null && innerFragments.size() > 1;
        }
        return false;
    }

    /**
     * < navigation >
     */

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * The host either pops the top page or, if it is the only page or the host is not resumed,
     * dismisses the whole dialog.
     */
    protected void back() {
        if (this.baseDialog != null) {
            hideKeyboard();
            this.baseDialog.back();
        }
    }

    /** 中间跳转，继续添加到栈中 */
    public void navigation(BaseFragment fragment) {
        // Pushes the new page over this one: this page is hidden but kept, and going back shows it
        // again.
        if (this.baseDialog != null) {
            hideKeyboard();
            this.baseDialog.showFragment(this, fragment);
        }
    }

    /** 顶替当前页面 */
    protected void replace(BaseFragment fragment) {
        if (this.baseDialog != null) {
            hideKeyboard();
            // Passing null as the previous page makes the host replace the content without a back
            // stack entry or slide animation.
            this.baseDialog.showFragment(null, fragment);
        }
    }

    /**
     * Dismisses the whole host dialog with all its pages, allowing state loss so it still works
     * after the state is saved.
     */
    public void close() {
        if (this.baseDialog != null) {
            hideKeyboard();
            this.baseDialog.dismissAllowingStateLoss();
        }
    }

    void bind(MainDialog mParent) {
        this.baseDialog = mParent;
    }

    /**
     * < keyboard >
     */

    protected void hideKeyboard() {
        // Uses the window token of the focused view inside the container; with no focused view the
        // keyboard is left alone.
        if (containerView != null && mContext != null) {
            View focus = containerView.findFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * < native ui >
     */

    protected void fitStatusBar(View view) {
        // Adds the status bar height to the existing top padding, so calling it twice on the same
        // view adds the height twice.
        if (null != view)
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarUtils.getStatusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
    }


    /** 状态栏相关相关 */
    protected boolean isShowStatusBar() {
        return false;
    }

    protected String statusBarColor() {
        return "#00000000";
    }

    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * < screen orientation >
     */
    protected boolean isLandscape() {
        return DensityUtil.isLandscape();
    }

    protected void screenChange2Landscape() {

    }

    protected void screenChange2Portrait() {

    }

    /**
     * < lifecycle >
     */

    protected void init() {
        // If initArgument rejects the arguments, no presenter is bound and no view setup runs; the
        // page logs and backs out.
        if (initArgument(getArguments())) {
            presenterBindView(initPresenter());
            initView();
            initData();
            initListener();
            loadData();
        } else {
            DebugLogger.e(getTAG(), " show error ，parameter error");
            back();
        }
    }

    protected boolean isOpenLazyLoad() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field starts at -1, which matches no orientation value, so the first configuration
        // change always dispatches to a landscape or portrait hook.
        final int currentOrientation = orientation;
        final int newOrientation = newConfig.orientation;
        if (currentOrientation == newOrientation) {
            return;
        }
        orientation = newOrientation;
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenChange2Landscape();
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            screenChange2Portrait();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Matches the four animator ids MainDialog passes to setCustomAnimations and builds 400 ms
        // translationX animators from the screen width. For example, slide_in_right moves from
        // width to 0, entering from the right edge. Any other id, or any error, falls back to the
        // default.
        try {
            Animator animator;
            if (nextAnim == ResourceIdUtils.getAnimatorId("lg_animator_slide_in_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX",
                        DensityUtil.getScreenWidth(), 0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceIdUtils.getAnimatorId("lg_animator_slide_out_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX",
                        0f, -DensityUtil.getScreenWidth());
                animator.setDuration(400);
            } else if (nextAnim == ResourceIdUtils.getAnimatorId("lg_animator_slide_in_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX",
                        -DensityUtil.getScreenWidth(), 0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceIdUtils.getAnimatorId("lg_animator_slide_out_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX",
                        0f, DensityUtil.getScreenWidth());
                animator.setDuration(400);
            } else {
                animator = super.onCreateAnimator(transit, enter, nextAnim);
            }
            return animator;
        } catch (Throwable e) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the platform also calls onAttach(Context), so the context is taken here only
        // on older versions, where that overload is not called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallback for when no attach callback set the context.
        if (mContext == null)
            mContext = container.getContext();

        // Tries the activity, then this fragment's context, then the global context; if all are
        // null the inflater stays null.
        if (inflater == null) {
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            } else if (getContext() != null) {
                inflater = LayoutInflater.from(getContext());
            } else if (GlobalContext.getContext() != null) {
                inflater = LayoutInflater.from(GlobalContext.getContext());
            }
        }

        // getContext here returns mContext, which is set just above, so the wrapper uses the same
        // context as the page.
        containerView = new FrameLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(layoutParams);

        if (inflater != null) {
            // An empty layout name means the subclass provides its view through getContentView.
            if (TextUtils.isEmpty(getLayoutId())) {
                containerView.addView(getContentView());
            } else {
                int layoutId = ResourceIdUtils.getLayoutId(getLayoutId());
                // An id of 0 while GlobalContext is unset means resource lookup had no context, so
                // it is initialised from the application context and the lookup is retried once.
                if (layoutId == 0 && GlobalContext.getContext() == null){
                    GlobalContext.init(getContext().getApplicationContext());
                    layoutId = ResourceIdUtils.getLayoutId(getLayoutId());
                }
                containerView.addView(ViewInflater.inflate(inflater, layoutId, container, false));
            }
        } else {
            int layoutId = ResourceIdUtils.getLayoutId(getLayoutId());
            containerView.addView(ViewInflater.inflate(inflater, layoutId, container, false));
        }

        // From here on, visibility changes can trigger lazyLoad.
        isViewCreated  = true;
        isPaused = false;

        return containerView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A lazy page initialises here only if it is already visible; otherwise setup waits for
        // onVisible or setUserVisibleHint.
        if (isOpenLazyLoad()) {
            lazyLoad();
        } else {
            init();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isLazyLoad and isViewCreated lets a recreated view run init again, and the
        // presenter is detached so it holds no stale view.
        isLazyLoad = false;
        isVisible = false;
        isViewCreated = false;
        presenterUnBindView();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainDialog hides the previous page when pushing a new one, and popping unhides it; this
        // is how the returning page reapplies its status bar through onVisible.
        isVisible = !hidden;
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    protected void onInvisible() {
        log("hide");
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        isPaused = false;
        // A page hidden under another one does not call onVisible on resume, so only the top page
        // restyles the status bar.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility is recorded before the view check, so a hint that arrives early is still
        // seen by lazyLoad later.
        isVisible = isVisibleToUser;
        if (!isViewCreated){
            SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
            return;
        }
        if (isVisibleToUser) {
            if (isOpenLazyLoad()) {
                lazyLoad();
            }
            onVisible();
        } else {
            onInvisible();
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Pages in one dialog may want different status bars, so each page reapplies its own whenever
     * it becomes visible. A lazy page shown without a visibility hint initializes here.
     */
    protected void onVisible() {
        isVisible = true;
        if (isOpenLazyLoad()) {
            lazyLoad();
        }
        updateStatusBarUI();
        log("show");
    }

    /**
     * < other >
     */

    @Override
    public void showLoading() {
        // Delegates to LoadingDialogUtils; pair each call with hideLoading, which also clears the
        // held reference.
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void toast(String content) {
        ToastUtil.getInstance().show(content);
    }

    protected String getTAG() {
        // Computed once and reused, so the log tag is the runtime subclass name.
        if (innerTAG == null) {
            innerTAG = getClass().getSimpleName();
        }
        return innerTAG;
    }

    public void log(String content) {
        DebugLogger.e(getTAG(), content);
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
