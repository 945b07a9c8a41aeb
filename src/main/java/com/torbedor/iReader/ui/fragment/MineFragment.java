/*
 * The "mine" tab's view, with MinePresenter deciding what to show and calling the bind methods
 * here. Logging in or out switches between bindLoginView and bindUnLoginView, which show or hide
 * the LOGIN_ROWS. bindTimeTody stores the locally counted minutes, so that bindView can show
 * whichever is larger, the local count or the server's. Message 910029 carries a Boolean used to
 * redraw the night mode without animation. The avatar loads asynchronously and is set only if the
 * fragment is still added and the URL still matches the account's icon. Each view lookup goes
 * through mRoot, so the bind methods need onCreateView to have run.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.model.MineData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.AvatarManager;

/**
 * The main screen's "mine" tab: the account (or the login entry), reading time, VIP, vouchers,
 * recharge, the pages reached from here and the night mode switch. {@link MinePresenter} drives it.
 */
public class MineFragment extends BaseFragment<MinePresenter> {

    /** The logged-in user's rows, hidden when logged out. */
    private static final int[] LOGIN_ROWS = {R.id.mine_read_time, R.id.mine_vip, R.id.mine_vouchers, R.id.mine_recharge};

    private View mRoot;
    private TextView mName;
    private ImageView mAvatar;
    /**
     * Holds the last local count, so server data that arrives later cannot lower the minutes
     * shown.
     */
    private long mTodayMinutes;

    public MineFragment() {
        setPresenter(new MinePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_mine, container, false);
        mName = mRoot.findViewById(R.id.mine_user_name);
        mAvatar = mRoot.findViewById(R.id.mine_avatar);
        // The same name view opens the user centre when logged in and starts the login when logged
        // out.
        mName.setOnClickListener(v -> {
            if (Account.getInstance().hasLogin()) {
                mPresenter.jumpToCenter();
            } else {
                mPresenter.login();
            }
        });
        mRoot.findViewById(R.id.mine_vip).setOnClickListener(v -> mPresenter.jumpToVIP());
        mRoot.findViewById(R.id.mine_vouchers).setOnClickListener(v -> mPresenter.jumpToVouchers());
        mRoot.findViewById(R.id.mine_recharge).setOnClickListener(v -> mPresenter.jumpToRecharge());
        mRoot.findViewById(R.id.mine_account).setOnClickListener(v -> mPresenter.jumpToAccount());
        mRoot.findViewById(R.id.mine_level).setOnClickListener(v -> mPresenter.jumpToLv());
        mRoot.findViewById(R.id.mine_all_books).setOnClickListener(v -> mPresenter.jumpToAllBooks());
        mRoot.findViewById(R.id.mine_prefer).setOnClickListener(v -> mPresenter.jumpToPrefer());
        mRoot.findViewById(R.id.mine_msg).setOnClickListener(v -> mPresenter.jumpToMessageCenter());
        mRoot.findViewById(R.id.mine_help).setOnClickListener(v -> mPresenter.jumpToHelp());
        mRoot.findViewById(R.id.mine_satisfaction).setOnClickListener(v -> mPresenter.jumpToSatisfaction());
        mRoot.findViewById(R.id.mine_night).setOnClickListener(v -> mPresenter.checkNightMode());
        mRoot.findViewById(R.id.mine_setting).setOnClickListener(v -> mPresenter.jumpToSetting());
        return mRoot;
    }

    /** A tab shown again is bound again, as on resume. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResumed keeps a tab that is shown again before it resumes from binding twice, because
        // onResume will do it anyway.
        if (!hidden && isResumed()) {
            mPresenter.onResume();
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 910029) {
            // msg.obj must be a Boolean; a null would fail when it is unboxed.
            bindNightMode((Boolean) msg.obj, false);
            return true;
        }
        return super.handleMessage(msg);
    }

    public void bindUnLoginView() {
        mName.setText(R.string.mine_login);
        mAvatar.setImageResource(R.drawable.mine_avatar_default);
        // Clears the frame text left over from a previous account.
        setText(R.id.mine_avatar_frame, "");
        mRoot.findViewById(R.id.mine_loading).setVisibility(View.GONE);
        for (int id : LOGIN_ROWS) {
            mRoot.findViewById(id).setVisibility(View.GONE);
        }
        // The red point is always hidden for a logged-out user.
        bindRedView(false);
    }

    public void bindLoadingView() {
        mRoot.findViewById(R.id.mine_loading).setVisibility(View.VISIBLE);
    }

    public void bindLoginView() {
        Account account = Account.getInstance();
        // Falls back to the user name when there is no nickname.
        mName.setText(TextUtils.isEmpty(account.getNickName()) ? account.getUserName() : account.getNickName());
        for (int id : LOGIN_ROWS) {
            mRoot.findViewById(id).setVisibility(View.VISIBLE);
        }
        refreshAvatar();
    }

    /** Today's reading minutes, as the app counted them. */
    public void bindTimeTody(long minutes) {
        mTodayMinutes = minutes;
        // The minutes are cast to int for the format string.
        setText(R.id.mine_read_time, getString(R.string.mine_read_time, (int) minutes));
    }

    public void bindView(MineData data) {
        mRoot.findViewById(R.id.mine_loading).setVisibility(View.GONE);
        // If the local count is 30 and the server says 25, 30 is shown next to the server's total.
        long today = Math.max(mTodayMinutes, data.readTime.todayTime);
        setText(R.id.mine_read_time, getString(R.string.mine_read_time_total, (int) today, (int) data.readTime.totalTime));
        setText(R.id.mine_vip, data.vipInfo.desc);
        setText(R.id.mine_vouchers, data.voucherInfo.desc);
        setText(R.id.mine_recharge, data.rechargeInfo.desc);
    }

    public void bindRedView(boolean show) {
        mRoot.findViewById(R.id.mine_red_point).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The switch's state and the page's colours; animate: the user switched it here. */
    public void bindNightMode(boolean night, boolean animate) {
        setText(R.id.mine_night, getString(night ? R.string.mine_night_on : R.string.mine_night_off));
        mRoot.setBackgroundColor(night ? Color.rgb(0x30, 0x30, 0x30) : Color.WHITE);
        int text = night ? Color.rgb(0xCC, 0xCC, 0xCC) : Color.rgb(0x33, 0x33, 0x33);
        // Every listed view must be a TextView, because each one is cast.
        for (int id : new int[]{R.id.mine_user_name, R.id.mine_read_time, R.id.mine_vip, R.id.mine_vouchers, R.id.mine_recharge,
                R.id.mine_account, R.id.mine_level, R.id.mine_all_books, R.id.mine_prefer, R.id.mine_msg, R.id.mine_help,
                R.id.mine_satisfaction, R.id.mine_night, R.id.mine_setting}) {
            ((TextView) mRoot.findViewById(id)).setTextColor(text);
        }
    }

    /** Loads the account's avatar and shows its frame. */
    public void refreshAvatar() {
        // Can be called before the view exists, and then does nothing.
        if (mRoot == null) return;
        AvatarInfo info = AvatarManager.getInstance().getAvatarInfo();
        // An empty frame or no avatar info clears the text.
        setText(R.id.mine_avatar_frame, info == null || TextUtils.isEmpty(info.frame) ? "" : getString(R.string.mine_avatar_frame, info.frame));
        String icon = Account.getInstance().getUserIcon();
        // Without an icon URL, the avatar already shown stays as it is.
        if (TextUtils.isEmpty(icon)) return;
        PluginRely.loadImage(icon, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                // Drops a result for a fragment that is no longer added, or for an icon that
                // belongs to an earlier account.
                if (isAdded() && url.equals(Account.getInstance().getUserIcon())) {
                    mAvatar.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
            }
        }, 0, 0, Bitmap.Config.ARGB_8888);
    }

    public void scrollToTop() {
        ((ScrollView) mRoot.findViewById(R.id.mine_scroll)).scrollTo(0, 0);
    }

    private void setText(int id, CharSequence text) {
        ((TextView) mRoot.findViewById(id)).setText(text);
    }
}
