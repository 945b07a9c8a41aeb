/*
 * Handles the settings screen's actions for FragmentSetting: night mode, update check, cache
 * cleanup, about page, fonts, profile editing, logout and the two policy pages. Most actions
 * report a click event tagged with page_type "setting" through eventItem or eventSwitch; the
 * policy-page handlers do not. Cache cleaning runs on a CacheCleanThread built with the view's
 * handler. handleMessage handles that thread's completion message and one other message, and
 * passes everything else to the superclass.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ShelfPageTracker;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SettingPresenter extends FragmentPresenter<FragmentSetting> {

    /**
     * Non-null while a cleanup is in progress; handleMessage clears it when MSG_CLEAN_DONE
     * arrives, which lets clearCache start again.
     */
    private CacheCleanThread mThreadCleanCache;
    /**
     * Created lazily on the first night-mode toggle and reused afterward.
     */
    private ConfigChanger mConfigChanger;

    public SettingPresenter(FragmentSetting view) {
        super(view);
    }

    private void eventItem(String type) {
        EventMapData map = new EventMapData();
        map.page_type = "setting";
        map.cli_res_type = type;
        Util.clickEvent(map);
    }

    /**
     * Like eventItem, but attaches the switch state under the ext key "type"; for example, turning
     * night mode on logs type=open.
     */
    private void eventSwitch(String type, String status) {
        EventMapData map = new EventMapData();
        map.page_type = "setting";
        map.cli_res_type = type;
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", status);
        map.ext = ext;
        Util.clickEvent(map);
    }
    
    public void checkNightMode(boolean value) {
        if (mConfigChanger == null) {
            mConfigChanger = new ConfigChanger();
        }
        mConfigChanger.enableNightMode(value, false);
        eventSwitch("night_mode", value ? "open" : "close");
    }

    public void checkUpdate() {
        SoftUpdate.checkUpdate();
        eventItem("update");
    }

    public void clearCache() {
        // A tap while a cleanup is running starts nothing new, but the click is still logged
        // below.
        if (mThreadCleanCache == null) {
            mThreadCleanCache = new CacheCleanThread(getView().getHandler(), PATH.getCacheDir());
            mThreadCleanCache.clean();
        }
        eventItem("clear_cache");
    }

    public void onSettingAbout() {
        APP.startActivity(new Intent(getView().getActivity(), ActivityAbout.class));
        // Comes right after startActivity so the push-left animations apply to this transition.
        Util.overridePendingTransition(getView().getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        eventItem("about");
    }

    public void startFont() {
        Plugin.startFont(getView().getActivity(), null, 0, false);
        eventItem("font");
    }

    public void jumpToUserInfo() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The runnable may run only after a login flow finishes, when the fragment could
                // be detached, so the view and activity are checked again.
                if (getView() != null && getView().getActivity() != null) {
                    String url = Util.pinUrlParam(URL.URL_USER_INFO, "");
                    PluginDyncLoader.openUrl(getView().getActivity(), url, null);
                }
            }
        };
        // Logged-in users go straight to the profile page; others are sent to login, with the
        // runnable handed to loginAndRun.
        if (PluginRely.isLoginSuccess()) {
            runnable.run();
        } else {
            AccountHelper.loginAndRun(getView().getActivity(), runnable);
        }
        // Logged on every call, whether or not the page ends up opening.
        eventItem("data_edit");
    }

    public void logout() {
        // The dialog listener is registered before the dialog is shown, so the confirm click
        // reaches it.
        BEvent.event("exit_login");
        ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {

            @Override
            public void onEvent(int type, Object msg) {
                // 11: confirm button clicked
                boolean isOk = type == 11;
                if (isOk) {
                    // On confirm, downloads are stopped before the account logs out; then the view
                    // refreshes and the shelf tracker is reset.
                    BatchDownloaderManager.instance().stopAllDownloads();
                    Account.getInstance().logout();
                    mView.onRefreshLogOut();
                    ShelfPageTracker.getInstance().reset();
                }
            }
        }, null);
        ((ActivityBase) getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(getView().getActivity(),
                APP.getString(R.string.logout_account_tip), "取消", "确定",
                true, true, false);
        // Logged when the dialog is shown, not when logout is confirmed.
        eventItem("logoff");
    }

    public void onClickPrivacyPolicy() {
        UrlRouter.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html");
    }

    public void onClickUseAgreement() {
        UrlRouter.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // Sets result to true for the two cases handled here; any other message falls to the
        // default branch.
        switch (msg.what) {
            // a new version is available
            case 1111113:
                SoftUpdate.showNewVersionDialog(getView().getActivity());
                result = true;
                break;
            // cache cleaning finished
            case CacheCleanThread.MSG_CLEAN_DONE:
                // Clearing the field lets the next clearCache call start a fresh thread.
                mThreadCleanCache = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                result = true;
                break;
            default:
                break;
        }

        // Short-circuits, so the superclass only sees messages that were not handled here.
        return result || super.handleMessage(msg);
    }
}
