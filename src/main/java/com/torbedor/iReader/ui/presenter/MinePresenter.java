/*
 * Backs the user's "mine" page by turning account state, fetched profile data, night-mode settings
 * and message counts into view bindings, and by opening the pages reached from it. onCreate builds
 * the data fetcher and account queryer and registers account-change and avatar listeners, which
 * onDestroy removes again. bindMeData relies on those objects, so onCreate must run before
 * onViewCreated or onResume call it. Fetch and query results come back through the callback
 * fields, which store data and post view updates to the UI thread after checking that the view is
 * still attached. Navigation methods open plugin URLs or activities, and many go through
 * doWithCheckLogin, which runs the action now or after a login.
 */
package com.torbedor.iReader.ui.presenter;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.mine.MeDataFetcher;
import com.idejian.LangYRead.mine.MineUrls;
import com.idejian.LangYRead.model.MineData;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountQueryCallback;
import com.torbedor.iReader.account.AccountQueryer;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.SettingLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushMessageManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.AvatarManager;

import java.util.Map;

public class MinePresenter extends FragmentPresenter<MineFragment> {

    private static final String TAG = "MinePresenter";

    /**
     * Captured once in onCreate and used by most jump methods, while jumpToCenter and
     * jumpToMessageCenter read the activity from mView at click time.
     */
    private Activity                 mCurActivity;

    private ConfigChanger            mConfigChanger;
    private MeDataFetcher            mFetcher;
    /**
     * Holds an empty MineData until the first successful fetch replaces the whole object.
     */
    private MineData                 mData     = new MineData();
    private AccountQueryer           mAccountQueryer;
    /**
     * User name from the last logged-in bind; it starts empty, so the first bind with a non-empty
     * name differs from it and shows the loading view.
     */
    private String                   mUserName = "";
    /**
     * Read only in jumpToMessageCenter, which persists a non-empty value and then resets it to
     * null.
     */
    private String                   mRedPointLastUpdateTime;

    public MinePresenter(MineFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle b) {
        mCurActivity = getView().getActivity();
        mFetcher = new MeDataFetcher(mMeDataCallback);
        mAccountQueryer = new AccountQueryer();
        mAccountQueryer.setCallback(mAccountQueryCallback);
        // Registered here and removed in onDestroy; the two calls must stay paired on the same
        // field instance.
        Account.getInstance().addAccountChangeCallback(mAccountChangeCallback);
        // The avatar manager is a singleton holding one listener, which onDestroy clears by
        // setting null.
        AvatarManager.getInstance().setRequestListener(new MineRely.IRequestListener() {
            @Override
            public void onLoadComplete() {
                mView.refreshAvatar();
            }
        });
    }

    @Override
    public void onDestroy() {
        AvatarManager.getInstance().setRequestListener(null);
        Account.getInstance().removeAccountChangeCallback(mAccountChangeCallback);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Every resume rebinds profile, night mode and red point from current state, then asks for
        // a fresh message count and uploads pending tasks.
        bindMeData();
        bindLocalData();
        bindMsgRedPoint();
        MineRely.requestNewMsgNum();
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindMeData();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Stays true only for 910030; every other path sets it to false so that super sees the
        // message.
        boolean handled = true;
        switch (msg.what) {
            case 910030:
                // With no view attached, 910030 is reported unhandled and is not passed to super
                // either.
                if (!isViewAttached()) return false;
                getView().scrollToTop();
                bindMeData();

                Map<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", "tab_bar");
                map.put("cli_res_type", "fn_tab");
                map.put("cli_res_id", "3");
                map.put("act_type", "top");
                BEvent.clickEvent(map, true, null);
                break;

            // jumpToMessageCenter posts this code on the view's handler.
            case 910031:
                bindMsgRedPoint();
                // falls through: the message is also passed on to super
            default:
                handled = false;
                break;
        }
        // Short-circuits, so super.handleMessage runs only when this switch left the message
        // unhandled.
        return handled || super.handleMessage(msg);
    }

    public void bindLocalData() {
        if (!isViewAttached()) return;

        // Passes false as the second argument, while the toggle in checkNightMode() passes true.
        getView().bindNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight, false);
    }

    public void bindMeData() {

        // Work runs through runOnUiThread, and the attachment check happens when the runnable
        // runs, not when bindMeData is called.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;

                if (!Account.getInstance().hasLogin()) {
                    getView().bindUnLoginView();
                    return;
                }

                // The loading view appears only when the account changed since the last bind; for
                // example, "" then "abc" shows it, but a later resume as "abc" does not.
                if (!mUserName.equals(Account.getInstance().getUserName())) {
                    getView().bindLoadingView();
                }
                mUserName = Account.getInstance().getUserName();
                getView().bindLoginView();
                // Integer division by 60 drops the remainder, so a reading time of 150 binds as 2.
                getView().bindTimeTody(Util.getTodayReadingTime() / 60);
                // Both calls are asynchronous; results arrive through mAccountQueryCallback and
                // mMeDataCallback.
                mAccountQueryer.query();
                mFetcher.fetch();
            }
        });
    }

    public void bindMsgRedPoint() {
        if (!isViewAttached()) return;

        getView().bindRedView(PushMessageManager.getInstance().hasNewMessage());
    }

    public void checkNightMode(boolean enable) {
        // Created lazily on the first toggle and reused afterwards.
        if (mConfigChanger == null) {
            mConfigChanger = new ConfigChanger();
        }
        mConfigChanger.enableNightMode(enable, false);

        // Posts 910029 with the new state boxed as a Boolean in obj.
        Message m = getView().getHandler().obtainMessage();
        m.what = 910029;
        m.obj = enable;
        getView().getHandler().sendMessage(m);

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // Reported as "0" when night mode is being enabled and "1" when it is being disabled.
        String tg = enable ? "0" : "1";
        map.put("tg", tg);
        BEvent.event("msg_night", map);

        Map<String, String> argument = new ArrayMap<String, String>();
        argument.put("bar", "my");
        argument.put("page_type", "mine");
        argument.put("cli_res_type", "switch_day_and_night");
        // The mode label is read from the read config after the change has been applied, not from
        // the enable argument.
        argument.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode":"day_mode");
        BEvent.clickEvent(argument,true,null);
    }

    public void checkNightMode() {
        // Inverts the stored flag to toggle it: if mEnableNight is false, night mode is switched
        // on.
        boolean isNight = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        checkNightMode(isNight);
        getView().bindNightMode(isNight, true);
        // A second "msg_night" event without parameters, in addition to the one sent inside
        // checkNightMode(boolean).
        BEvent.event("msg_night");
    }

    public void jumpToCenter() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                BEvent.event("homepage");

                Bundle bundle = new Bundle();
                AvatarInfo avatarInfo = AvatarManager.getInstance().getAvatarInfo();
                bundle.putString("userName", Account.getInstance().getUserName());
                bundle.putString("userIcon", Account.getInstance().getUserIcon());
                // An empty string is sent when the avatar manager has no info.
                bundle.putString("avatarFrame", avatarInfo == null ? "" : avatarInfo.frame);
                // Times come from the last fetched mData, or from the initial empty MineData when
                // no fetch has succeeded yet.
                bundle.putLong("todayTime", mData.readTime.todayTime);
                bundle.putLong("totalTime", mData.readTime.totalTime);
                PluginDyncLoader.openPlugin(mView.getActivity(), "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }

    public void jumpToAllBooks() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("pos", "1");
                BEvent.event("sd04", map);
                PluginDyncLoader.openPlugin(mCurActivity, PluginDyncLoader.buildPluginUrl("CloudFragment"), null);
            }
        });
    }

    /**
     * Opens without a login check, unlike the methods that use doWithCheckLogin.
     */
    public void jumpToLv() {
        String url = MineUrls.LEVEL_URL;
        PluginDyncLoader.openPlugin(mCurActivity, url, null);
    }

    public void jumpToVIP() {
        // Common parameters are appended before the tracking pk and pca pair; jumpToVouchers and
        // jumpToAccount add them in the opposite order, inside jumpWithCheckLogin.
        String url = URL.appendURLParamNoSign(mData.vipInfo.getUrl());
        url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=mine");
        PluginDyncLoader.openPlugin(mCurActivity, url, null);
    }

    public void jumpToVouchers() {
        jumpWithCheckLogin(Util.pinUrlParam(mData.voucherInfo.getUrl(), "pk=CLI_my_gift&pca=mine"));
    }

    public void jumpToAccount() {
        jumpWithCheckLogin(Util.pinUrlParam(MineUrls.ACCOUNT_URL, "pk=CLI_MyProperty&pca=mine"));
    }

    public void jumpToPrefer() {
        String url = Util.pinUrlParam(MineUrls.PREFER_URL, "pk=CLI_prefer_set&pca=mine");
        PluginDyncLoader.openPlugin(mCurActivity, url, null);
    }

    public void jumpToRecharge() {
        String url = URL.appendURLParamNoSign(mData.rechargeInfo.getUrl());
        url = Util.pinUrlParam(url, "pk=CLI_recharge&pca=mine");
        PluginDyncLoader.openPlugin(mCurActivity, url, null);
    }

    public void jumpToHelp() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("set", "2");
        BEvent.event("mu0801", map);

        String url = Util.pinUrlParam(URL.URL_HELPER_CENTER, "pk=CLI_myFeedback&pca=mine");
        // Opens a web activity rather than a plugin, hiding its right icon and using the push-left
        // animation.
        Intent intent = new Intent(mCurActivity, ActivityWeb.class);
        intent.putExtra("url", url);
        intent.putExtra("hideRightIcon", true);
        mCurActivity.startActivity(intent);
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void jumpToMessageCenter() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;

                // The 910031 message runs later on the handler, after this runnable has already
                // zeroed the unread count below.
                Message m = getView().getHandler().obtainMessage();
                m.what = 910031;
                getView().getHandler().sendMessage(m);

                PushMessageManager.getInstance().setUnreadCount(0);
                BEvent.event("msg_center");
                PluginDyncLoader.openPlugin(mView.getActivity(), PluginDyncLoader.buildPluginUrl("MessageFragment"), null);
                // The value is stored under "me_red_point" and then cleared, so the same value is
                // saved at most once.
                if (!TextUtils.isEmpty(mRedPointLastUpdateTime)) {
                    SPHelper.getInstance().setString("me_red_point", mRedPointLastUpdateTime);
                    mRedPointLastUpdateTime = null;
                }
            }
        });
    }

    public void jumpToSatisfaction() {
        PluginDyncLoader.openPlugin(mCurActivity, URL.appendURLParamNoSign(URL.URL_SATISFATION), null);
    }

    public void jumpToSetting() {
        BEvent.event("mu05");
        SettingLauncher.launch(mCurActivity);
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }


    public void login() {
        AccountHelper.startLogin(mCurActivity);
    }

    private AccountQueryCallback mAccountQueryCallback = new AccountQueryCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(boolean success, Bundle data) {
            // Failed queries are ignored, and on success the returned bundle is not read; only the
            // login view is rebound.
            if (!success) return;

            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) return;

                    getView().bindLoginView();
                }
            });
        }
    };

    private MeDataFetcher.MeDataCallback mMeDataCallback = new MeDataFetcher.MeDataCallback() {
        @Override
        public void onSuccess(final MineData data) {
            // Assigned on the callback's thread; the posted runnable reads the field when it runs,
            // so it binds whatever data was stored last.
            mData = data;
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) return;

                    getView().bindView(mData);
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            // Nothing is shown when the view is detached, and exceptions of any other type produce
            // no message.
            if (!isViewAttached()) return;

            if (e instanceof JSONCodeException) {
                int code = ((JSONCodeException) e).mCode;
                // Code 50000 logs the account out and shows a fixed message; any other code shows
                // the exception's own message.
                if (code == 50000) {
                    Account.getInstance().logout();
                    APP.showToast("账号已下线，请重新登录");
                } else {
                    APP.showToast(e.getMessage());
                }

            } else if (e instanceof NetworkErrorException) {
                APP.showToast("您的网络状态不好");
            }

        }
    };

    private IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            // Both hooks return false, and only the after-change hook does any work.
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName) {
            if (!isViewAttached()) return false;

            // After a switch the stored user name differs from the new one, so bindMeData shows
            // the loading view before fetching again.
            bindMeData();
            return false;
        }
    };

    private void jumpWithCheckLogin(final String url) {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                // Common parameters are appended when the action runs, which after a login may be
                // later than the click.
                PluginDyncLoader.openPlugin(mCurActivity, URL.appendURLParamNoSign(url), null);
            }
        });
    }

    /**
     * Runs the action synchronously on the caller's thread when logged in; otherwise it hands the
     * action to AccountHelper.loginAndRun.
     */
    private void doWithCheckLogin(Runnable r) {
        if (Account.getInstance().hasLogin()) {
            r.run();
        } else {
            AccountHelper.loginAndRun(mCurActivity, r);
        }
    }
}
