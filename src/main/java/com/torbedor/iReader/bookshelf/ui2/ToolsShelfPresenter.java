/*
 * Runs the tools shelf screen in a reduced form of the bookshelf presenter. onCreate creates a
 * cloud-book fetcher and registers for the app's net-change broadcast, and onDestroy unregisters
 * it; a reconnect only refreshes the account params. There is no sign, recommend or account
 * handling. Clicks on edit controls are sent to the fragment, and every analytics click goes
 * through dealClickMenuEvent, which builds a single "click_Item" event. onResume and onPause start
 * and stop the shelf page and track managers.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.AccountParamSigner;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.ShelfTrackManager;
import com.torbedor.iReader.bookshelf.manager.ShelfPageTracker;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

/**
 * 工具书架页面P层
 */
public class ToolsShelfPresenter extends FragmentPresenter<ToolsShelfFragment> implements View.OnClickListener {

    /**
     * Created in onCreate and used only to open cloud book items.
     */
    private CloudBookFetcher mFetcher;
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mReceiver;

    public ToolsShelfPresenter(ToolsShelfFragment view) {
        super(view);
    }

    /**
     * 网络是否已连接
     */
    private boolean isNetworkConnected() {
        // A last network type of -1 means no network; any other value counts as connected.
        int netType = DeviceInfor.getLastNetType(APP.getAppContext());
        return netType != -1;
    }

    /**
     * 有网时执行的动作
     */
    private void onNetWorkConnected() {
        // Reconnecting here only refreshes account params; nothing is requested for the view.
        AccountParamSigner.refreshParams();
    }

    /**
     * 注册网络广播，监听网络恢复
     */
    private void registerBroadcast(Context context) {
        // Acts only on the app's own net-change action when a network is present.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.torbedor.iReader.net.change".equals(action)) {
                    if (isNetworkConnected()) {
                        onNetWorkConnected();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts sent from this app.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 反注册网络广播
     */
    private void unRegisterBroadcast(Context context) {
        // Null if onCreate never ran; an exception from unregistering a receiver that is not
        // registered is printed, not rethrown.
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The button and action keys are added only when non-empty, so onClickEvent("书城") sends just
     * item_type and position; any exception is swallowed so tracking never breaks a click.
     */
    public void dealClickMenuEvent(String itemType, String position, String button, String action) {
        try {
            JSONObject json = new JSONObject();
            json.put("item_type", itemType);
            json.put("position", position);
            if (!TextUtils.isEmpty(button)) {
                json.put("button", button);
            }
            if (!TextUtils.isEmpty(action)) {
                json.put("action", action);
            }
            MineRely.sensorsTrack("click_Item", json);
        } catch (Exception e) {
        }
    }

    /**
     * 点击的时候触发
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The move-folder and delete controls must carry an Integer tag, which is unboxed for
            // onEditModeClick.
            case R.id.Id_edit_move_folder: {
                mView.onEditModeClick((int) view.getTag());
                break;
            }

            case R.id.btn_select: {
                mView.selectAll();
                break;
            }

            case R.id.delete_view: {
                mView.onEditModeClick((int) view.getTag());
                break;
            }
            default:
                break;
        }
        // Tracked for every click, whether or not its id is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void onClickCloudBook(CloudBookItem item) {
        // Valid only after onCreate has created mFetcher.
        mFetcher.openItem(item);
    }

    /**
     * 神策-书架点击事件打点
     */
    public void onClickEvent(String title) {
        dealClickMenuEvent("button", title, null, null);
    }

    /**
     * 神策-书架点击事件打点
     */
    public void onClickMenuEvent(String button, String action) {
        // Menu clicks always report position "更多" with the chosen button and action.
        dealClickMenuEvent("button", "更多", button, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFetcher = new CloudBookFetcher();
        // Registered on the view's context; onDestroy unregisters it.
        registerBroadcast(mView.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast(mView.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops page and track timing; onResume restarts both.
        ShelfPageTracker.getInstance().pageExit();
        ShelfTrackManager.getInstance().pauseTrack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the bookshelf presenter, the view enters the page before the window refresh, and
        // no exposure event is sent.
        getView().enterPage();
        ShelfWindowManager.getInstance().refresh();
        ShelfTrackManager.getInstance().resumeTrack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
