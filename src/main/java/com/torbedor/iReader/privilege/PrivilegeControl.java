/*
 * Decides whether the current account holds a listening privilege and grants free TTS listening
 * time. It exists as one lazily built shared instance. Privilege checks combine the once-give,
 * VIP-time and server-unlock managers, and the granted duration lives in the TtsDurationManager.
 * Per-account grant records are comma-joined strings kept in SPHelperTemp under fixed keys and
 * matched by MineRely.getFName(). Two grant flows run: checkAndGiveOnce hands a single gift to a
 * background thread, and tryGiveDailyDuration walks a chain of eligibility checks before a server
 * request. The isDailyRequesting and isOnceRequesting flags stop a second request while one of
 * each kind is in flight.
 */
package com.torbedor.iReader.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.idejian.LangYRead.privilege.GiftDialog;
import com.idejian.LangYRead.privilege.VipTimeManager;
import com.idejian.LangYRead.privilege.TtsDurationManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamSigner;
import com.torbedor.iReader.ad.video.VideoUnlockTactic;
import com.torbedor.iReader.adThird.GiveLogger;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.BackgroundExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.RepeatGuard;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpTask;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 特权控制中心
 */
public class PrivilegeControl {
	/**
	 * Window in days used by hasRecentOnceGive: a stored once-give entry blocks a new gift while
	 * DATE.getOffsetDay reports fewer than 90 days since it.
	 */
	private static final int MAX_RECENT_DAYS = 90;

	/**
	 * Both uses treat this as minutes. tryGiveDailyDuration multiplies it by 60*1000 to get 300000
	 * ms. isShowDailyGiveDialog compares it with the stored first-give count, which
	 * giveOnceTtsDuration keeps in the same unit it later multiplies by 60*1000.
	 */
	public static final int MIN_REMAIN_SECONDS = 5;

	public static final int GIFT_NOTICE_SECONDS = 30;

	/**默认状态*/
	public static final int TYPE_DEFAULT = 0;
	/**
	 * Selects the unlock page URL, which openPrivilegePage opens through
	 * PluginRely.startActivityOrFragment instead of ActivityFee.
	 */
	public static final int TYPE_SERVER_UNLOCK = 1;

	/**静态单例实例*/
	private static volatile PrivilegeControl instance;
	/**
	 * Set to true just before the daily-give request starts and cleared in its HTTP callback on
	 * event 0 or 5; while it is true, tryGiveDailyDuration refuses a new request.
	 */
	private boolean isDailyRequesting;
	/**
	 * Same guard for the once-give request in giveOnceTtsDuration.
	 */
	private boolean isOnceRequesting;
	/**
	 * Built on the first requestPrivilegeData call and then reused, so one listener handles every
	 * later response.
	 */
	private PrivilegeRequest privilegeRequest;

	public static final int TWENTY_MINUTES_MS = 20 * 60 * 1000;//20分钟换算成ms

	/**
	 * Marked non-null because the check methods call it without a null test.
	 */
	@NonNull
	private OnceGiveManager onceGiveManager = new OnceGiveManager();
	private VipTimeManager vipTimeManager = new VipTimeManager();
	private TtsDurationManager ttsDurationManager = new TtsDurationManager();
	private ServerUnlockManager serverUnlockManager = new ServerUnlockManager();

	/**
	 * Private so that getInstance is the only way to build the instance.
	 */
	private PrivilegeControl() {
	}

	/**
	 * 获取特权控制中心单例实例
	 * @return 特权控制中心单例实例
	 */
	public static PrivilegeControl getInstance() {
		// Double-checked locking: the unsynchronized test keeps later calls lock-free, and the
		// volatile field makes a second thread see the fully built instance.
		if (instance == null) {
			synchronized (PrivilegeControl.class) {
				if (instance == null) {
					instance = new PrivilegeControl();
				}
			}
		}
		return instance;
	}

	/**
	 * 检查特权状态（不填充错误码）
	 * @param isOnlyNeedOnceGive 是否只检查一次性赠送
	 * @return 是否有特权
	 */
	private boolean checkPrivilege(boolean isOnlyNeedOnceGive) {
		// When false, a valid once-give or running VIP time is enough; when true, only the
		// once-give counts. Server unlock is not considered here, unlike hasVipPrivilege.
		if (!isOnlyNeedOnceGive) {
			return onceGiveManager.isValid() || vipTimeManager.isInVipTime();
		}
		return onceGiveManager.isValid();
	}

	/**
	 * 检查特权状态（填充错误码）
	 * @param isOnlyNeedOnceGive 是否只检查一次性赠送
	 * @param errorCodeHolder 错误码容器
	 * @return 是否有特权
	 */
	private boolean checkPrivilegeWithError(boolean isOnlyNeedOnceGive, Map<String, String> errorCodeHolder) {
		// checkValid writes the once-give reason code into this builder. The holder gets that code
		// when the once-give is valid, or "2" when only VIP time applies.
		StringBuilder errorCodeBuilder = new StringBuilder();
		boolean hasOnceGive = onceGiveManager.checkValid(errorCodeBuilder);
		boolean isInVipTime = vipTimeManager.isInVipTime();

		if (isOnlyNeedOnceGive) {
			// In this branch the holder is written without a null test, so callers passing true
			// must supply a map.
			if (hasOnceGive) {
				errorCodeHolder.put("error_code", errorCodeBuilder.toString());
			}
			return hasOnceGive;
		} else {
			// A null holder is allowed here; the result is then the same as checkPrivilege(false).
			if (errorCodeHolder != null) {
				if (hasOnceGive) {
					errorCodeHolder.put("error_code", errorCodeBuilder.toString());
				} else if (isInVipTime) {
					errorCodeHolder.put("error_code", "2");
					LOG.APM_D("APM", " privilege isInVideoVipTime ");
				}
			}
			return hasOnceGive || isInVipTime;
		}
	}

	/**
	 * 获取特权页面地址
	 * @param unlockTactic 解锁策略
	 * @return 特权页面地址
	 */
	public String getPrivilegeKey(int unlockTactic) {
		// Any value other than the two tactic constants yields null.
		switch (unlockTactic) {
			case TYPE_DEFAULT:
				return onceGiveManager.getDefaultPageUrl();
			case TYPE_SERVER_UNLOCK:
				return onceGiveManager.getUnlockPageUrl();
			default:
				return null;
		}
	}

	/**
	 * 打开免费听书专属页面
	 * @param unlockTactic 解锁策略
	 * @param isGotoLoginPage 是否跳转登录页
	 */
	public void openPrivilegePage(int unlockTactic, boolean isGotoLoginPage, int unlockMode, Bundle privilegeExtraInfo) {
		//校验登录
		if (isGotoLoginPage && !PluginRely.isLoginSuccess()) {
			PluginRely.login(PluginRely.getCurrActivity());
			return;
		}
		// Precondition: unlockTactic must be TYPE_DEFAULT or TYPE_SERVER_UNLOCK. For any other
		// value getPrivilegeKey returns null and the StringBuilder constructor throws
		// NullPointerException.
		StringBuilder urlBuilder = new StringBuilder(getPrivilegeKey(unlockTactic));
		// The repeat check uses the base page URL, before source_detail is appended.
		if (RepeatGuard.isRepeated(urlBuilder.toString())) {
			return;
		}
		boolean isNeedAutoTts = false;
		boolean isShowVideoDialog = false;
		if (privilegeExtraInfo != null) {
			// A missing key gives an empty source_detail value, but the parameter is still
			// appended.
			String eventSourceDetail = privilegeExtraInfo.getString("event_source_detail", "");
			urlBuilder.append("&source_detail=")
						.append(eventSourceDetail);
			isNeedAutoTts = privilegeExtraInfo.getBoolean("need_auto_tts", false);
			// Bundle.getBoolean without a default returns false when the key is absent.
			isShowVideoDialog = privilegeExtraInfo.getBoolean("param_close_fee_is_show_video_dialog");
		}
		// Non-default tactics go through URL.appendURLParam and the generic page starter. The
		// default tactic opens ActivityFee with the raw URL, the unlock mode and the two flags
		// read from the extras.
		if (unlockTactic != TYPE_DEFAULT) {
			PluginRely.startActivityOrFragment(APP.getCurrActivity(),
					URL.appendURLParam(urlBuilder.toString()), privilegeExtraInfo);
		} else {
			ActivityFee.startFee(APP.getCurrActivity(),
					urlBuilder.toString(), unlockMode, isShowVideoDialog, isNeedAutoTts, 0f, privilegeExtraInfo);
		}
	}

	/**
	 * 打开免费听书专属页面
	 * @param unlockTactic 解锁策略
	 * @param isGotoLoginPage 是否跳转登录页
	 */
	public void openPrivilegePageSimple(int unlockTactic, boolean isGotoLoginPage,int unlockMode) {
		// Passes no extras, so source_detail is not added and both flags stay false.
		openPrivilegePage(unlockTactic, isGotoLoginPage, unlockMode,null);
	}


	/**
	 * 手动更新特权数据
	 */
	public void notifyPrivilegeData(int type, long packageId, String fName, String vipType, String classification, String effectiveTime) {
		// Builds a record from the caller's fields and routes it through the same dispatcher that
		// network results use.
		final PrivilegeData privilegeData = new PrivilegeData(type, vipType, fName, packageId, classification);
		privilegeData.setEffectiveTime( effectiveTime);
		LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "notifyPrivilegeData，调用更新：" + privilegeData.toString());
		handlePrivilegeData(privilegeData);
	}

	public boolean isOnceGiveEnabled() {
		// Reports the TtsDurationManager give switch, which setDailyGiveEnabled sets.
		return ttsDurationManager.isGiveEnabled();
	}

	public boolean isServerVipUnlocked() {
		return vipTimeManager != null && vipTimeManager.isInVipTime();
	}

	public boolean hasPointGiveToday() {
		// Reads a per-day counter that markPointGiveToday sets, so the result is true once that
		// call has happened today.
		int count = AdUtil.getTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY");
		return count >= 1;
	}

	public void reportFirstTaskTimeOver() {
		// Acts only when the stored once-give remainder is zero or less and this has not yet been
		// marked today.
		if (!isOnceDurationUsedUp()) {
			return;
		}
		if (hasPointGiveToday()) {
			return;
		}
		if (ttsDurationManager != null) {
			ttsDurationManager.onTimeOver();
		}
		// Marked before the tracking event, so a failure while building the JSON still blocks a
		// repeat the same day. Exceptions from the tracking block are swallowed.
		markPointGiveToday();
		try {
			JSONObject param = new JSONObject();
			param.put("position", "播放器");
			param.put("is_timeover", true);
			GiveLogger.trackEvent("task_ttsfirst", param);
		} catch (Exception e) {
		}
	}

	/**
	 * 处理特权数据
	 * @param privilegeData 特权数据
	 */
	public void handlePrivilegeData(PrivilegeData privilegeData) {
		// A null record or vipType is ignored, and so is any vipType other than the two handled
		// strings.
		if (privilegeData == null || privilegeData.getVipType() == null) {
			return;
		}
		switch (privilegeData.getVipType()) {
			case "vip_type_server_default":
				if (onceGiveManager != null) {
					onceGiveManager.updatePrivilegeData(privilegeData);
				}
				break;
			case "vip_type_server_unlock":
				if (serverUnlockManager != null) {
					serverUnlockManager.updateUnlockData(privilegeData);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 是否有特权
	 * @param isNeedLogin 是否需要登录成功
	 * @return 是否有特权
	 */
	public boolean hasPrivilegeLoggedIn(boolean isNeedLogin) {
		//校验登录
		if (isNeedLogin && !PluginRely.isLoginSuccess()) {
			// The login check happens first, so a logged-out user gets false even when privilege
			// data is valid.
			return false;
		}
		//判断特权
		return checkPrivilege(false);
	}

	/**
	 * 是否有特权，并填充错误码
	 * @param isNeedLogin 是否需要登录成功
	 * @return 是否有特权
	 */
	public boolean checkPrivilegeAndFill(boolean isNeedLogin,Map<String, String> errorCodeHolder) {
		//校验登录
		if (isNeedLogin && !PluginRely.isLoginSuccess()) {
			// The holder is left untouched when the login check fails.
			return false;
		}
		//判断特权
		return checkPrivilegeWithError(false,errorCodeHolder);
	}

	/**
	 * 是否有特权
	 * @param isNeedLogin 是否需要登录成功
	 * @return 是否有特权
	 */
	public boolean checkPrivilegeNoAd(boolean isNeedLogin,boolean isOnlyNeedOnceGive) {
		//校验登录
		if (isNeedLogin && !PluginRely.isLoginSuccess()) {
			// Unlike checkPrivilegeAndFill, no error code is produced, and isOnlyNeedOnceGive can
			// narrow the check to the once-give.
			return false;
		}
		//判断特权
		return checkPrivilege(isOnlyNeedOnceGive);
	}

	/**
	 * 是否是临时特权用户（添加过一次性赠送时长）
	 * @return 是否是临时特权用户（添加过一次性赠送时长）
	 */
	public boolean isTempUser() {
		String temp = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_user_is_temp", "");
		// The temp list is comma-joined fNames written by addTempUserRecord, and this is a plain
		// substring test against that whole string.
		return temp.contains(MineRely.getFName());
	}

	/**
	 * 判断是否展示每日赠送弹框
	 * @return 是否展示
	 */
	public boolean isShowDailyGiveDialog() {
		if (PluginRely.isDebuggable()) {
			// Diagnostic output only, written when the build is debuggable.
			LOG.D("TTS_免费时长", "isShowDailyGiveDialog 一次性赠送时长为：" + getNewUserFirstGiveTime() + " 是否处于前台：" + APP.sIsFontground + " 一次性赠送时长是否耗尽：" + isOnceDurationUsedUp());
		}
		// All three must hold: the app is in the foreground, the stored first gift exceeds 5 (the
		// default -1 fails this), and the once-give remainder is used up.
		return APP.sIsFontground && getNewUserFirstGiveTime() > MIN_REMAIN_SECONDS && isOnceDurationUsedUp();
	}

	/**
	 * 重置tts时长
	 */
	public void resetTtsDuration() {
		if (ttsDurationManager != null) {
			ttsDurationManager.reset();
		}
	}

	/**非会员关闭双页，并关闭竖排*/
	public static void disableTwoPageAndVLayout() {
		// Two-page mode is turned off only for users without privilege, while vertical layout is
		// turned off for every user.
		if (!getInstance().hasPrivilegeLoggedIn(false) && ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
			ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
		}

		if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
			ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
		}
	}

	public void requestPrivilegeData() {
		// Each successful result is dispatched item by item; failures are ignored, so existing
		// privilege state is kept.
		if (privilegeRequest == null) {
			privilegeRequest = new PrivilegeRequest(new IHttpRequestListener<ArrayList<PrivilegeData>>() {
				@Override
				public void onSuccess(ArrayList<PrivilegeData> privilegeDataArr) {
					if (!Util.isEmpty(privilegeDataArr)) {
						for (PrivilegeData privilegeData : privilegeDataArr) {
							LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "网络请求结果：" + privilegeData.toString());
							handlePrivilegeData(privilegeData);
						}
					}
				}

				@Override
				public void onFailed(int errCode, String errMsg) {
				}
			});
		}
		privilegeRequest.request();
	}

	/**
	 * 非会员状态下重置非特权数据
	 */
	public void resetReadConfigForFreeUser() {
		// Privileged users keep their settings.
		if (hasPrivilegeLoggedIn(false)) {
			return;//会员不重置
		}

		// Free users get screen direction forced back to 0 and page-turn effect 3 switched to 1;
		// other values are kept.
		if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
			ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
		}
		if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
			ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
		}
	}

	private void runOnMainThread(Runnable runnable) {
		// Null hooks are skipped, which lets tryGiveDuration pass a null failHook.
		if (runnable == null) {
			return;
		}
		PluginRely.runOnUiThread(runnable);
	}

	/**
	 *获取剩余时长
	 * */
	public long getRemainDuration() {
		if (ttsDurationManager != null) {
			// Returns 0 if the manager is absent.
			return ttsDurationManager.getRemainDuration();
		}
		return 0;
	}

	/**
	 * 设置剩余vip时间
	 * @param vipRemainSeconds vip剩余秒数
	 */
	public void setVipRemainSeconds(int vipRemainSeconds) {
		vipTimeManager.setRemainSeconds(vipRemainSeconds);
	}

	/**
	 * 设置vip状态值
	 */
	private void setVipType(int type) {
		// hasUnlockedPrivilege stores 0 for VIP privilege and 1 for a valid duration grant.
		if (ttsDurationManager != null) {
			ttsDurationManager.setPrivilegeType(type);
		}
	}

	/**
	 * 一次性赠送时长是否耗尽
	 */
	public boolean isOnceDurationUsedUp() {
		// A missing key reads as 0, so a user who never received a gift counts as used up.
		return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0) <= 0;
	}

	public boolean hasUnlockedPrivilege() {
		// VIP privilege, including server unlock, is checked first. The duration grant is
		// consulted only when that fails, and the privilege type is recorded only when one of them
		// succeeds.
		boolean unlock = hasVipPrivilege(false);
		if (unlock) {
			setVipType(0);
		}
		if (!unlock) {
			unlock = ttsDurationManager.isDurationValid();
			if (unlock) {
				setVipType(1);
			}
		}
		return unlock;
	}

	/**
	 * 判断是否 vip
	 * 注意：vip = (一次性赠送的时长 > 0 || vip时间有效 || 服务端解锁)
	 * @param isOpenLoginPage true ：未登录返回false；false：不校验登录
	 * @return 是否vip
	 */
	public boolean hasVipPrivilege(boolean isOpenLoginPage) {
		boolean isPlayerVip = false;
		// With the login check requested, a logged-out user is never VIP.
		if (isOpenLoginPage && !PluginRely.isLoginSuccess()) {
			return isPlayerVip;
		}
		if (onceGiveManager.isValid() || vipTimeManager.isInVipTime()) {
			isPlayerVip = true;
		}
		// Server unlock is the fallback when neither the once-give nor VIP time applies.
		if (!isPlayerVip) {
			if (serverUnlockManager != null) {
				isPlayerVip = serverUnlockManager.isUnlocked();
			}
		}
		return isPlayerVip;
	}

	/**
	 * 是否处于每日赠送行列
	 * @return 是否处于每日赠送行列
	 */
	public boolean isDailyGiftType() {
		// Give type 0 marks the daily-gift group.
		return ttsDurationManager != null && ttsDurationManager.getGiveType() == 0;
	}

	/**
	 * 添加一次性赠送时长
	 * @param giveTime 一次性赠送时长
	 */
	private void addOnceDuration(int giveTime) {
		// No null guard on the manager, unlike most other delegating methods.
		ttsDurationManager.addOnceDuration(giveTime);
	}

	/**
	 * 获取赠送时长剩余时间
	 * @return 赠送时长剩余时间
	 */
	public long getTtsDurationRemain() {

		if (ttsDurationManager != null) {
			return ttsDurationManager.getGiveRemain();
		}
		return 0;
	}

	public long getNewUserFirstGiveTime() {
		// Returns -1 until giveOnceTtsDuration stores the gifted count.
		return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_new_user_first", -1);
	}

	/**
	 * 获取用户剩余tts时长（一次性赠送时长或vip时长）
	 * @return 毫秒数
	 */
	public long getRemainingTtsMillis() {
		//一次性赠送时长
		if (onceGiveManager.isValid()) {
			// The once-give has priority over VIP time. The 1000L keeps the product in long; for
			// example 1800 seconds gives 1,800,000 ms.
			return onceGiveManager.getRemainSeconds() * 1000L;
		} else if (vipTimeManager.isInVipTime()) {
			return vipTimeManager.getRemainMillis();
		}
		return 0;
	}

	/**
	 * 设置分天用户记录
	 * @param userList 用户列表
	 */
	public void setUserList(ArrayList<String> userList) {
		if (ttsDurationManager != null) {
			ttsDurationManager.setUserList(userList);
		}
	}

	/**
	 * 添加一次性赠送时长
	 * @param needAdd 是否是添加，或直接赋值
	 * @param time 时间
	 */
	public void updateTtsDuration(boolean needAdd, long time) {
		if (ttsDurationManager != null) {
			ttsDurationManager.updateDuration(needAdd, time);
		}
	}

	/**
	 * 更新每日赠送时长
	 * @param isAdd 是否是添加，或直接赋值
	 * @param give 每日赠送时间
	 */
	public void updateDailyGiveDuration(final boolean isAdd, final int give) {
		// The update is posted to the UI thread, so it has not been applied yet when this method
		// returns.
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ttsDurationManager.updateDailyDuration(isAdd, give);
			}
		});
	}

	/**
	  * 一次性赠送免费听书时长
	  */
	public void checkAndGiveOnce() {
		// Runs off the main thread. A local entry under 90 days old skips the server and only
		// reports first-task time-over; otherwise the current tactic decides the gift.
		BackgroundExecutor.execute(() -> {
			if (hasRecentOnceGive()) {
				PrivilegeControl.getInstance().reportFirstTaskTimeOver();
				GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，本地记录给过");
			} else {
				giveOnceByTactic();
			}
		});
	}

	public synchronized void tryGiveDuration(Runnable successHook) {
		// Passes no fail hook; the success hook still runs on every failure path that runs the
		// hooks.
		tryGiveDailyDuration(successHook, null);
	}

	/**
	 * 免费听书赠送分天时长
	 */
	public synchronized void tryGiveDailyDuration(final Runnable successHook, final Runnable failHook) {
		LOG.APM_D("TTS_免费时长", "调用tryAddGiveTempTTSDuration");
		//分天具体添加赠送时长逻辑
		boolean isGivedTodayBySp = isTodayGiven();

		boolean isEligible = true;

		//会员用户不添加
		if (getInstance().hasPrivilegeLoggedIn(false)) {
			LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 会员用户 不赠送分天和每日时长");
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，会员用户 不赠送分天和每日时长");
			isEligible = false;
		}

		// Logs a stack trace so the caller of each attempt can be seen.
		LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 本地记录--给过??--tts每日听书时长: " + isGivedTodayBySp + "\n" + Log.getStackTraceString(new Throwable()));
		if (isEligible && isGivedTodayBySp) {
			// 当前设备记录给过了
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，本地记录给过");
			isEligible = false;
		}

		//判断网络状态
		if (isEligible && NetUtil.isNetInvalid()) {
			LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> isNetInvalid return");
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，isNetInvalid return");
			isEligible = false;
		}

		if (isEligible && isDailyRequesting) {
			LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 正在loading中 return");
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，正在loading中 return");
			isEligible = false;
		}

		//剩余时长大于5分钟且不是临时特权用户，不走赠送逻辑
		//注意：剩余的时长指：首次赠送剩余时长
		LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余时长" + ttsDurationManager.getFirstGiveRemain() + "；；" + MIN_REMAIN_SECONDS * 60 * 1000 + ";;" + isTempUser());
		if (isEligible) {
			// The threshold is 5*60*1000 = 300000 ms. For example, 600000 ms of first gift left by
			// a non-temp user blocks the give, while temp users are never blocked by this check.
			if (ttsDurationManager.getFirstGiveRemain() > MIN_REMAIN_SECONDS * 60 * 1000 && !isTempUser()) {
				LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余首次赠送时长大于5分钟，不赠送，" + ttsDurationManager.getFirstGiveRemain());
				GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，剩余首次赠送时长大于5分钟，不赠送");
				isEligible = false;
			}
		}

		//判断策略id配置是否为空，是否符合赠送条件
		final Bundle freeTimeUnlockTacticInfo = VideoUnlockTactic.getTacticInfo();
		// The tactic is unusable when it is null or its id is empty. It is computed
		// unconditionally but only rejects when the earlier checks passed.
		boolean isTacticInvalid = freeTimeUnlockTacticInfo == null || TextUtils.isEmpty(freeTimeUnlockTacticInfo.getString("param_tactic_id", ""));
		if (isEligible && isTacticInvalid) {
			LOG.APM_D("TTS_免费时长", "策略或者策略id为空");
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，策略或者策略id为空");
			isEligible = false;
		}

		//不符合条件时两个回调都执行
		if (isEligible) {
			// Set before the request so that a concurrent attempt is rejected until the callback
			// clears it.
			isDailyRequesting = true;
			StringBuilder urlBuilder = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("usr", Account.getInstance().getUserName());
			AccountParamSigner.addSignParam(paramsMap);
			// The URL is the base URL plus the signed, sorted user params, then a fixed position
			// and the tactic id.
			urlBuilder.append(Util.getSortedParamStr(paramsMap));
			urlBuilder.append("&position=");
			urlBuilder.append("VIDEOUNLOCKTIME");
			// Always true here, since a null tactic already cleared isEligible.
			if (freeTimeUnlockTacticInfo != null) {
				urlBuilder.append("&id=");
				urlBuilder.append(freeTimeUnlockTacticInfo.getString("param_tactic_id", ""));
			}
			HttpChannel searchHttpChannel = new HttpChannel();
			searchHttpChannel.setOnHttpEventListener(new HttpEventListener() {
				@Override
				public void onHttpEvent(HttpTask task, int eventID, Object paramObject) {
					switch (eventID) {
						// Event 0 is handled as a failed report: the flag is cleared and both
						// hooks run.
						case 0:
							LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了");
							GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，赠送时长上报失败了");
							isDailyRequesting = false;
							runOnMainThread(successHook);
							runOnMainThread(failHook);
							break;
						// Event 5 carries the response; the flag is cleared before parsing so that
						// the handler can start another attempt.
						case 5:
							isDailyRequesting = false;
							handleDailyGiveResponse(paramObject, successHook, failHook);
							break;
						default:
							break;
					}
				}
			});
			searchHttpChannel.getUrlString(URL.appendURLParam(urlBuilder.toString()));
			return;
		}

		// Reached only when some check failed, and runs both hooks on the main thread.
		runOnMainThread(successHook);
		runOnMainThread(failHook);
	}

	/**
	 * Expects the JSON string from event 5. successHook runs on every path but a code-0 answer
	 * without a body, after the gift dialog closes when one shows; failHook too when the report
	 * failed (no data, code != 0, or a parse or cast error in the catch block).
	 */
	private void handleDailyGiveResponse(Object paramObject, Runnable successHook, Runnable failHook) {
		// No payload is treated like a failed report.
		if (null == paramObject) {
			runOnMainThread(successHook);
			runOnMainThread(failHook);
			LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了--返回的data is null");
			GiveLogger.logDailyGive(GiveLogger.FAIL, "分天或每日赠送，赠送时长上报失败了--返回的data is null");
			return;
		}

		try {
			// A payload that is not a String throws ClassCastException, which the catch below
			// treats as a parse failure.
			JSONObject jsonObj = new JSONObject((String) paramObject);
			LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回了--" + jsonObj.toString());
			int code = jsonObj.optInt("code");
			if (code == 0) {
				final JSONObject body = jsonObj.optJSONObject("body");
				if (body == null) {
					return;
				}
				final int firstDayGiftTime = body.optInt("firstDayGiftTime");
				boolean status = body.optBoolean("status");
				// 服务端确定给过
				recordDailyGiveToday();
				// The first-day gift is in minutes; applyGiftDuration converts it with 60*1000.
				if (firstDayGiftTime > 0) {
					applyGiftDuration(firstDayGiftTime);
					GiveLogger.logDailyGive(GiveLogger.FIRST_DAY_GIVE_SUCCESS, "");
					runOnMainThread(successHook);
				} else if (status) {
					// The tactic is read again at response time rather than taken from the
					// request.
					final Bundle freeTimeUnlockTacticInfo = VideoUnlockTactic.getTacticInfo();
					if (freeTimeUnlockTacticInfo == null) {
						runOnMainThread(successHook);
						LOG.APM_D("TTS_免费时长", "策略为空 不赠送");
						GiveLogger.logDailyGive(GiveLogger.FAIL, "策略为空 不赠送");
						return;
					}
					boolean isShowPop = freeTimeUnlockTacticInfo.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
					// Passed to updateDailyGiveDuration with isAdd false, so it replaces the daily
					// amount rather than adding to it.
					final int giftTime = freeTimeUnlockTacticInfo.getInt("param_tts_video_single_day_gift_time", 0);
					if (giftTime <= 0) {
						runOnMainThread(successHook);
						LOG.APM_D("TTS_免费时长", "配置每日赠送时长小等于0 不赠送");
						GiveLogger.logDailyGive(GiveLogger.FAIL, "配置每日赠送时长小等于0 不赠送");
						return;
					}
					getInstance().updateDailyGiveDuration(false, giftTime);
					GiveLogger.logDailyGive(GiveLogger.DAILY_GIVE_SUCCESS, "");
					if (isShowPop) {
						// The dialog path runs on the UI thread; when a dialog shows, successHook
						// goes to GiftDialog.show instead of running here.
						PluginRely.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// In the background no dialog is shown, and the hook runs at once.
								if (!APP.sIsFontground) {
									runOnMainThread(successHook);
									LOG.APM_D("TTS_免费时长", "后台时不显示弹窗，避免客诉");
									GiveLogger.logDailyGive(GiveLogger.DAILY_GIVE_SUCCESS, "每日赠送,后台时不显示弹窗，避免客诉");
									return;
								}
								Activity activity = PluginRely.getCurrActivity();
								// A missing, finishing or destroyed activity cannot host the
								// dialog, so the hook runs directly.
								if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
									GiftDialog giftDialog = new GiftDialog();
									giftDialog.show(activity, successHook);
								} else {
									runOnMainThread(successHook);
									LOG.APM_D("TTS_免费时长", "curActivity异常，不弹弹窗");
									GiveLogger.logDailyGive(GiveLogger.DAILY_GIVE_SUCCESS, "每日赠送,curActivity异常，不弹弹窗");
								}
							}
						});
					} else {
						runOnMainThread(successHook);
						LOG.APM_D("TTS_免费时长", "配置不展示弹窗");
						GiveLogger.logDailyGive(GiveLogger.DAILY_GIVE_SUCCESS, "每日赠送,配置不展示弹窗");
					}
				}
			} else {
				// Any non-zero code is a failed report, and both hooks run.
				runOnMainThread(successHook);
				runOnMainThread(failHook);
				GiveLogger.logDailyGive(GiveLogger.FAIL,
						"分天或每日赠送，赠送时长上报返回code != 0," + code);
			}
		} catch (Exception e) {
			// JSON parse and cast errors run both hooks and log the raw payload.
			runOnMainThread(successHook);
			runOnMainThread(failHook);
			LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回解析异常,data:" + paramObject + ",Exception:" + e.getMessage());
			GiveLogger.logDailyGive(GiveLogger.FAIL,
					"分天或每日赠送，上报返回解析异常," + paramObject);
		}

	}

	/**记录今天免费听过时长*/
	private void recordDailyGiveToday() {
		String todayGiven = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr_today", "");
		//把日期和fname记录下来
		// 日期_fname
		String todayFormat = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();

		// Appends with a comma and no dedup, so the stored string grows by one entry per call.
		if (TextUtils.isEmpty(todayGiven)) {
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", todayFormat);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(todayGiven);
			builder.append(",");
			builder.append(todayFormat);
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", builder.toString());
		}
	}

	/**
	 * 记录已赠送一次性听书的用户
	 */
	private void recordOnceGiveUser() {
		String hadGiven = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr", "");
		//把时间和fname记录下来
		// 毫秒数_fname
		String giveFormat = PluginRely.getServerTimeOrPhoneTime() + "_" + MineRely.getFName();
		if (TextUtils.isEmpty(hadGiven)) {
			LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + giveFormat);
			SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", giveFormat);
		} else {
			// When the account is already listed, every entry containing the fName is replaced by
			// the new entry while the others keep their order, and empty pieces are dropped. For
			// example, "100_a,200_b" for b at time 300 becomes "100_a,300_b".
			if (hadGiven.contains(MineRely.getFName())) {
				//先切割string，然后去除原先的时间信息，用当前时间信息拼接
				try {
					String[] array = hadGiven.split(",");

					boolean isFirst = true;
					StringBuilder builder = new StringBuilder();

					if (array != null && array.length > 0) {
						for (int i = 0; i < array.length; i++) {
							String fName = array[i];
							if (fName == null || !fName.contains(MineRely.getFName())) {
								if (!TextUtils.isEmpty(fName)) {
									if (!isFirst) {
										builder.append(",");//非首个，需要拼接分隔符
									}
									builder.append(fName);
									isFirst = false;
								}
							} else {
								if (!isFirst) {
									builder.append(",");
								}
								builder.append(giveFormat);
								isFirst = false;
							}
						}
					}
					LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + builder.toString());
					SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", builder.toString());
				} catch (Exception e) {
					LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + giveFormat + "\n 触发了异常：" + e.getMessage());
					// On any exception the whole list is overwritten with only the current entry.
					SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", giveFormat);
				}
			} else {
				// Accounts not yet listed are appended after a comma.
				StringBuilder builder = new StringBuilder();
				builder.append(hadGiven);
				builder.append(",");
				builder.append(giveFormat);

				LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + builder.toString());
				SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", builder.toString());
			}
		}
	}

	/**
	 * 添加赠送时长
	 * @param gift 赠送的时间
	 */
	private void applyGiftDuration(final int gift) {
		// A negative gift is ignored, while 0 still runs every step. For example, 30 minutes sets
		// the once-give to 1,800,000 ms and the daily amount to 30, then records the user, today
		// and the temp list.
		if (gift < 0) {
			return;
		}
		//增加赠送时长
		updateTtsDuration(false, gift * 60 * 1000L);
		//记录赠送过用户
		recordOnceGiveUser();

		//增加每日赠送时长
		updateDailyGiveDuration(false, gift);
		//记录每日赠送
		recordDailyGiveToday();

		addTempUserRecord();
	}

	/**
	 * 记录临时特权用户名单
	 */
	private void addTempUserRecord() {
		String hadGiven = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_user_is_temp", "");

		// fName is appended on every call without a dedup check; isTempUser only needs one
		// occurrence.
		if (TextUtils.isEmpty(hadGiven)) {
			SPHelperTemp.getInstance()
					.setString("sp_key_give_tts_duration_user_is_temp", MineRely.getFName());
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(hadGiven);
			builder.append(",");
			builder.append(MineRely.getFName());

			SPHelperTemp.getInstance()
					.setString("sp_key_give_tts_duration_user_is_temp", builder.toString());
		}
	}

	private boolean isTodayGiven() {
		String todayGiven = SPHelperTemp.getInstance()
				.getString("sp_key_give_tts_duration_usr_today", "");
		// 日期_fname
		String todayFormat = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();
		// A substring test for today's date_fName entry anywhere in the comma list.
		return todayGiven.contains(todayFormat);
	}

	private boolean hasRecentOnceGive() {
		String hadGiven = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
		LOG.D("TTS_免费时长", TextUtils.isEmpty(hadGiven) ? "没有赠送一次性时长记录" : hadGiven);
		// A quick substring test on the whole string before splitting.
		if (hadGiven.contains(MineRely.getFName())) {
			LOG.E("TTS_免费时长", "--赠送一次性时长--名单中包含当前账号：" + MineRely.getFName());
			try {
				String[] array = hadGiven.split(",");
				if (array != null && array.length > 0) {
					for (int i = 0; i < array.length; i++) {
						String fName = array[i];
						LOG.E("TTS_免费时长", fName + "--送过");
						// Only the first entry containing the fName is examined; the break below
						// stops the scan even when that entry has no usable time.
						if (!TextUtils.isEmpty(fName) && fName.contains(MineRely.getFName())) {
							String[] fInfo = fName.split("_");
							// Entries that do not split into exactly two parts are not treated as
							// recent. A non-numeric time throws and is swallowed, so the result is
							// false.
							if (fInfo.length == 2) {
								String giveTime = fInfo[0];

								int offsetDay = DATE.getOffsetDay(PluginRely.getServerTimeOrPhoneTime(), Long.parseLong(giveTime));
								LOG.E("TTS_免费时长", MineRely.getFName() + "--送过距今--" + offsetDay + " 天");
								// For example, a gift given 10 days ago gives an offset of 10,
								// which is under 90, so the result is true.
								if (offsetDay < MAX_RECENT_DAYS) {
									return true;
								}
							}
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 根据策略执行一次性赠送
	 */
	private void giveOnceByTactic() {
		final Bundle ttsUnlockTacticInfo = VideoUnlockTactic.getTacticInfo();
		if (ttsUnlockTacticInfo != null) {
			boolean isGiveRuleTemp = ttsUnlockTacticInfo.getBoolean("param_tts_video_give_free_time_rule_is_temp", false);
			// When the tactic uses the daily rule, the once-give is skipped entirely.
			if (isGiveRuleTemp) {
				GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，当前配置规则为分天赠送");
				return;
			}
			// A missing duration reads as 0, which giveOnceTtsDuration rejects.
			int giveDuration = ttsUnlockTacticInfo.getInt("param_tts_video_give_duration", 0);
			giveOnceTtsDuration(giveDuration);
		} else {
			GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，ttsUnlockTacticInfo为空");
		}
	}

	private void giveOnceTtsDuration(final int giveDuration) {
		if (giveDuration <= 0) {
			GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，获取到的赠送时长小于等于0 return");
			return;
		}
		if (NetUtil.isNetInvalid()) {
			GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，isNetInvalid return");
			return;
		}
		if (isOnceRequesting) {
			GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，正在loading中 return");
			return;
		}
		// Cleared only in the event 0 or 5 callback.
		isOnceRequesting = true;

		StringBuilder urlBuilder = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("usr", Account.getInstance().getUserName());
		AccountParamSigner.addSignParam(paramsMap);
		urlBuilder.append(Util.getSortedParamStr(paramsMap));
		urlBuilder.append("&position=");
		// Unlike the daily request, no tactic id is sent.
		urlBuilder.append("VIDEOUNLOCKTIME");
		HttpChannel searchHttpChannel = new HttpChannel();
		searchHttpChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpTask task, int eventID, Object paramObject) {
				switch (eventID) {
					case 0:
						// A failed report only clears the flag; nothing is recorded, so a later
						// call may retry.
						GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，上报失败了");
						isOnceRequesting = false;
						break;
					case 5:
						isOnceRequesting = false;
						if (null == paramObject) {
							GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，上报失败了--返回的data is null");
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject((String) paramObject);
							int code = jsonObj.optInt("code");
							if (code == 0) {
								final JSONObject body = jsonObj.optJSONObject("body");
								if (body != null) {
									boolean status = body.optBoolean("status");
									// On success, the minutes become ms for the temp duration (30
									// gives 1,800,000), the raw minutes are stored as the first
									// gift, the user is recorded, and the minutes are passed to
									// addOnceDuration.
									if (status) {
										GiveLogger.logOnceGive(GiveLogger.ONCE_GIVE_SUCCESS, "");
										//增加赠送时长
										addTempDuration(giveDuration * 60 * 1000L);
										SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_new_user_first", giveDuration);
										//记录赠送过用户
										recordOnceGiveUser();
										addOnceDuration(giveDuration);
									} else {
										// A status of false means the server had already given the
										// gift; the user is recorded anyway so that the local
										// 90-day check blocks later attempts.
										recordOnceGiveUser();
										GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，服务端返回已赠送过 status =false");
									}
								}
							} else {
								GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，上报失败了--返回的 code!=0，" + code);
							}
						} catch (Exception e) {
							GiveLogger.logOnceGive(GiveLogger.FAIL, "一次性赠送时长，上报返回解析异常");
						}
						break;
					default:
						break;
				}
			}
		});
		searchHttpChannel.getUrlString(URL.appendURLParam(urlBuilder.toString()));
	}


	/**
	 * 在主线程添加一次性赠送时长
	 * @param give 赠送时长
	 */
	public void addGiveDuration(final int give) {
		// Posted so that the duration manager is updated on the UI thread.
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addOnceDuration(give);
			}
		});
	}

	public void markPointGiveToday() {
		// Sets today's counter that hasPointGiveToday reads.
		AdUtil.setTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY");
	}


	public void setDailyGiveEnabled(boolean enable) {
		ttsDurationManager.setEnabled(enable);
	}

	public void refreshOnceGive() {
		onceGiveManager.refresh();
	}

	public void refreshDailyGive() {
		ttsDurationManager.refresh();
	}

	public long getNoAdTime() {
		// Defaults to 0 when nothing has been stored.
		return SPHelperTemp.getInstance().getLong("no_ad_time", 0L);
	}

	public void clear() {

	}

	/**
	 * 添加临时时长
	 * @param time 毫秒
	 */
	public void addTempDuration(long time) {
		// isAdd true adds the milliseconds to the current once-give duration instead of replacing
		// it.
		updateTtsDuration(true, time);
	}
}
