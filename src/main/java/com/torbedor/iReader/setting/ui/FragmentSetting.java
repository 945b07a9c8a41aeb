/*
 * Builds the settings screen in onCreateView, where each row's click goes to a presenter action.
 * The recommendation row is the exception: it calls PreferenceFetcher directly. The night and
 * recommendation row labels come from bindSwitches, which runs at creation and again whenever the
 * general-config preferences change. A local broadcast about the recommendation switch triggers a
 * new sync from the server. Both registrations made in onCreateView are undone in onDestroyView,
 * so each view lifetime registers once.
 */
package com.torbedor.iReader.setting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.GeneralConfig;
import com.torbedor.iReader.setting.model.PreferenceFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The settings screen (opened by {@link SettingLauncher}): profile, font, night mode, the
 * personalised recommendation switch (kept on the server), update check, clear cache, privacy
 * policy, user agreement, about and logout. {@link SettingPresenter} drives it.
 */
public class FragmentSetting extends BaseFragment<SettingPresenter> {

    /**
     * Null until onCreateView sets it; bindSwitches and onRefreshLogOut look rows up through it
     * afterwards.
     */
    private View mRoot;

    /** Rebinds the switches when the general settings change (held here: the preferences keep it weakly). */
    private final SharedPreferences.OnSharedPreferenceChangeListener mConfigListener = (sp, key) -> bindSwitches();

    /**
     * Each broadcast only re-syncs the switch from the server; it does not relabel the row itself.
     */
    private final BroadcastReceiver mRecommendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceFetcher.syncEnableRecommend();
        }
    };

    public FragmentSetting() {
        // Set in the constructor, so the click lambdas built in onCreateView always find a
        // presenter.
        setPresenter(new SettingPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_setting, container, false);
        mRoot.findViewById(R.id.setting_user_info).setOnClickListener(v -> mPresenter.jumpToUserInfo());
        mRoot.findViewById(R.id.setting_font).setOnClickListener(v -> mPresenter.startFont());
        // Passes the opposite of the current night flag: night on gives checkNightMode(false).
        // Whether it changes is up to the presenter.
        mRoot.findViewById(R.id.setting_night).setOnClickListener(v ->
                mPresenter.checkNightMode(!ConfigMgr.getInstance().getGeneralConfig().mEnableNight));
        mRoot.findViewById(R.id.setting_recommend).setOnClickListener(v ->
                new PreferenceFetcher().updateRecommendSwitch(!PluginRely.getEnableRecommend()));
        mRoot.findViewById(R.id.setting_update).setOnClickListener(v -> mPresenter.checkUpdate());
        mRoot.findViewById(R.id.setting_clear_cache).setOnClickListener(v -> mPresenter.clearCache());
        mRoot.findViewById(R.id.setting_privacy).setOnClickListener(v -> mPresenter.onClickPrivacyPolicy());
        mRoot.findViewById(R.id.setting_agreement).setOnClickListener(v -> mPresenter.onClickUseAgreement());
        mRoot.findViewById(R.id.setting_about).setOnClickListener(v -> mPresenter.onSettingAbout());
        mRoot.findViewById(R.id.setting_logout).setOnClickListener(v -> mPresenter.logout());
        // Labels are set once here, before the preference listener exists, so the first frame is
        // already correct.
        bindSwitches();
        onRefreshLogOut();
        GeneralConfig.prefs().registerOnSharedPreferenceChangeListener(mConfigListener);
        // LocalBroadcastManager is an app-wide singleton, so this and the unregister in
        // onDestroyView reach the same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRecommendReceiver,
                new IntentFilter("action_user_recommend_switch_change"));
        // The switch as the server keeps it.
        PreferenceFetcher.syncEnableRecommend();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Without these, the listener and receiver would outlive the view and keep rebinding it.
        GeneralConfig.prefs().unregisterOnSharedPreferenceChangeListener(mConfigListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRecommendReceiver);
        super.onDestroyView();
    }

    /** The logout row only while someone is logged in. */
    public void onRefreshLogOut() {
        // Needs mRoot already set; unlike bindSwitches it has no null check.
        mRoot.findViewById(R.id.setting_logout).setVisibility(Account.getInstance().hasLogin() ? View.VISIBLE : View.GONE);
    }

    private void bindSwitches() {
        // Guards calls made before onCreateView has set mRoot.
        if (mRoot == null) return;
        ((TextView) mRoot.findViewById(R.id.setting_night)).setText(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? R.string.mine_night_on : R.string.mine_night_off);
        ((TextView) mRoot.findViewById(R.id.setting_recommend)).setText(PluginRely.getEnableRecommend()
                ? R.string.setting_recommend_on : R.string.setting_recommend_off);
    }
}
