/*
 * Wraps the AppLog analytics library as one service. It builds the library's InitConfig from an ad
 * privacy config fetched by reflection, starts AppLog unless the remote service config disables
 * it, and forwards events and user header fields. Two observers registered in init receive id,
 * OAID and A/B config callbacks from the library and pass them to three listener lists. Id
 * listeners that register before did and iid are known wait in a list and hear every later change,
 * while OAID listeners are one-shot. The cached did, iid and oaid let late registrants be answered
 * at once.
 */
package com.ss.union.game.sdk.core.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.ss.union.game.sdk.common.service_config.SdkServiceConfig;
import com.ss.union.game.sdk.common.util.ThreadUtils;
import com.ss.union.game.sdk.common.util.reflect.Reflector;
import com.ss.union.game.sdk.common.util.reflect.ReflectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import adprivacy.AdPrivacyConfig;
import org.json.JSONObject;
import logging.SdkLogger;

/**
 * 应用日志信息
 */
public class AppLogManager implements AppLogService {

    /**
     * Eagerly created singleton. The listener lists are plain ArrayLists, touched both by caller
     * threads and by posted runnables; the OAID list, also emptied on the library's worker thread,
     * is used under its own lock.
     */
    private static final AppLogManager INSTANCE = new AppLogManager();
    /**
     * Waiting id listeners. Entries stay in the list after being notified, so they also receive
     * later did/iid changes.
     */
    private final List<AppLogIdUpdateListener> idUpdateListeners = new ArrayList<>();
    /**
     * Cleared each time it is notified, so a listener hears the OAID once per registration.
     */
    private final List<AppLogOaidListener> oaidListeners = new ArrayList<>();
    private static final String HEADER_KEY = "lgsdk_header";
    private static final String OPEN_ID_KEY = "open_id";
    private static final String IS_ADULT_KEY = "is_adult";
    private static final String LOCAL_APP_ID_KEY = "local_app_id";
    /**
     * Last did/iid pair known to id listeners. It stays empty until AppLog first reports both.
     */
    private String did;
    private String iid;
    /**
     * Listeners for remote A/B config, each handed the config as a JSON string.
     */
    private final List<AppLogAbConfigGetListener> abConfigListeners = new ArrayList<>();
    /**
     * Last non-empty OAID. It is volatile because the library's observer callback writes it and
     * registering threads read it.
     */
    private volatile String oaid;

    private InitConfig createInitConfig(String appId, String channel, boolean enablePlay) {
        // Stays null if the mediation ad module cannot be reached by reflection, and the privacy
        // switches below are then left at the library's defaults.
        AdPrivacyConfig localAdPrivacyConfig = null;
        try {
            Object adpc = Reflector.on("com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl").call("getInstance").call("getAdPrivacyConfig").get();
            if (adpc != null) {
                localAdPrivacyConfig = (AdPrivacyConfig) adpc;
            }
        } catch (ReflectException e) {
            SdkLogger.log("getCommonInitConfig() " + Log.getStackTraceString(e));
        }
        InitConfig commonInitConfig = new InitConfig(appId, channel);
        commonInitConfig.setEnablePlay(enablePlay);
        // A/B config and auto start are always on and the library's monitor is always off,
        // whatever the privacy config says.
        commonInitConfig.setAbEnable(true);
        commonInitConfig.setAutoStart(true);
        commonInitConfig.setMonitorEnabled(false);

        if (localAdPrivacyConfig != null) {
            commonInitConfig.setMacEnable(localAdPrivacyConfig.isMacEnabled());
            String imei = localAdPrivacyConfig.getDevImei();
            // An IMEI supplied through the privacy config is passed in and the library's own IMEI
            // collection is turned off; with none supplied, IMEI collection is enabled.
            if (!TextUtils.isEmpty(imei)) {
                commonInitConfig.setAppImei(imei);
                commonInitConfig.setImeiEnable(false);
            } else {
                commonInitConfig.setImeiEnable(true);
            }
            commonInitConfig.setOaidEnabled(localAdPrivacyConfig.isOaidEnabled());
            commonInitConfig.setAndroidIdEnabled(localAdPrivacyConfig.isAndroidIdEnabled());
            // The phone-state flag governs both ICCID and serial number collection.
            commonInitConfig.setIccIdEnabled(localAdPrivacyConfig.isPhoneStateEnabled());
            commonInitConfig.setSerialNumberEnable(localAdPrivacyConfig.isPhoneStateEnabled());
        }

        // Routes every library log line into SdkLogger, with the throwable's stack trace appended.
        commonInitConfig.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                SdkLogger.log("msg" + msg + " throwable ：" + Log.getStackTraceString(throwable));
            }
        });
        return commonInitConfig;
    }

    private void notifyIdChanged() {
        // Skips notification when the pair equals the last known one. AppLog.getDid() must not
        // be null here; both callers check for non-empty ids first.
        if (AppLog.getDid().equals(did) && AppLog.getIid().equals(iid)) {
            return;
        }

        did = AppLog.getDid();
        iid = AppLog.getIid();
        // The cache fills even with no listener, so one registered later gets the known pair.
        if (idUpdateListeners.size() <= 0) {
            return;
        }

        // Takes a snapshot so a listener may unregister inside onIdChanged without breaking the
        // loop. Both ids are reread from AppLog for each listener.
        AppLogIdUpdateListener[] listeners = this.idUpdateListeners.toArray(new AppLogIdUpdateListener[0]);
        int count = listeners.length;

        for (int index = 0; index < count; ++index) {
            AppLogIdUpdateListener listener = listeners[index];
            if (listener != null) {
                listener.onIdChanged(AppLog.getDid(), AppLog.getIid());
            }
        }

    }

    private void notifyOaidLoaded(String oaid) {
        // This fast exit is read outside the lock. The snapshot and the clear happen together
        // under the lock, so a listener added meanwhile is either notified now or kept for later.
        if (oaidListeners.size() <= 0) {
            return;
        }
        AppLogOaidListener[] listeners;
        synchronized (oaidListeners) {
            listeners = oaidListeners.toArray(new AppLogOaidListener[0]);
            oaidListeners.clear();
        }
        // Callbacks run outside the lock, so a listener may register or unregister from inside
        // onOaidLoaded.
        for (AppLogOaidListener listener : listeners) {
            if (listener != null) {
                listener.onOaidLoaded(oaid);
            }
        }
    }


    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    @Override
    public String getDid() {
        return AppLog.getDid();
    }

    @Override
    public String getIid() {
        return AppLog.getIid();
    }

    @Override
    public String getUserID() {
        return AppLog.getUserID();
    }

    @Override
    public void init(Context context, String lcAppID, String appLogChannel, boolean enablePlay) {

        try {
            SdkLogger.log("appLog init() -- start：" + lcAppID + ",appLogChannel:" + appLogChannel + ",enablePlaySession:" + enablePlay);

            // The config and both observers are set up before the disabled check, so the observers
            // are registered even when AppLog.init is skipped.
            InitConfig initConfig = createInitConfig(lcAppID, appLogChannel, enablePlay);
            AppLog.addDataObserver(new AppLogManager.DataObserver());
            AppLog.setOaidObserver(new AppLogManager.OaidObserver());
            if (SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled) {
                SdkLogger.log("code = 200001---msg = 线上关闭Applog");
                return;
            }
            AppLog.init(context, initConfig);
            SdkLogger.log("appLog init() -- done");
        } catch (Exception appLogThrowable) {
            SdkLogger.log("appLog init fail " + Log.getStackTraceString(appLogThrowable));
        }
    }

    //如果初始化调用该方法改一下log前缀，以区分两个不同的
    public void initOhayooAppLog(Context context, String appLogChannel, boolean enablePlay) {
        try {
            InitConfig initConfig = createInitConfig("YOUR_APPLOG_APP_ID", appLogChannel, enablePlay);
            if (SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled) {
                SdkLogger.log("code = 200001---msg = 线上关闭Applog");
                return;
            }
            // Uses a separate AppLog instance from newInstance. No observers are attached to it,
            // so its ids never reach the listeners held here.
            AppLog.newInstance().init(context, initConfig);
            SdkLogger.log("appLogInst init() -- done");
        } catch (Exception appLogThrowable) {
            SdkLogger.log("publisher appLog init fail " + Log.getStackTraceString(appLogThrowable));
        }
    }

    @Override
    public void onEventV3(String eventName, JSONObject extraValue) {
        AppLog.onEventV3(eventName, extraValue);
    }

    @Override
    public void registerAbConfigGetListener(AppLogAbConfigGetListener listener) {
        if (listener == null) {
            return;
        }
        // There is no duplicate check, so a listener registered twice receives each config twice.
        abConfigListeners.add(listener);
    }

    @Override
    public void registerIdUpdateListener(AppLogIdUpdateListener listener) {
        if (listener == null) {
            return;
        }
        if (SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled) {
            SdkLogger.log("code = 200001---msg = 线上关闭Applog");
            // When AppLog is disabled remotely, the listener is answered at once with two empty
            // ids and is never queued.
            listener.onIdChanged("", "");
            return;
        }
        // While either id is unknown, the listener waits in the list. Once both are known, it is
        // answered directly from the cache and is not added, so it hears no later change.
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(iid)) {
            idUpdateListeners.add(listener);
        } else {
            listener.onIdChanged(did, iid);
        }
    }

    @Override
    public void registerOaidListener(AppLogOaidListener listener) {
        synchronized (oaidListeners) {
            // Null listeners are accepted here and skipped when notified.
            oaidListeners.add(listener);
        }
        // If an OAID is already cached, notification runs at once and flushes every waiting
        // listener, not only this one.
        if (!TextUtils.isEmpty(oaid)) {
            notifyOaidLoaded(oaid);
        }
    }

    @Override
    public void unRegisterAbConfigGetListener(AppLogAbConfigGetListener listener) {
        if (listener == null) {
            return;
        }
        // ArrayList.remove drops only the first matching entry.
        abConfigListeners.remove(listener);
    }

    @Override
    public void unRegisterIdUpdateListener(AppLogIdUpdateListener listener) {
        if (listener == null) {
            return;
        }
        idUpdateListeners.remove(listener);
    }

    @Override
    public void unRegisterOaidListener(AppLogOaidListener listener) {
        synchronized (oaidListeners) {
            oaidListeners.remove(listener);
        }
    }

    @Override
    public void updateDeviceAdultInfo(boolean isAdult, String appId) {
        try {
            JSONObject header = new JSONObject();
            // With isAdult true and appId "123", the header becomes
            // {"is_adult":1,"local_app_id":"123"}, stored under lgsdk_header.
            header.put(IS_ADULT_KEY, isAdult ? 1 : 0);
            header.put(LOCAL_APP_ID_KEY, appId);
            HashMap<String, Object> headerInfo = new HashMap<>();
            headerInfo.put(HEADER_KEY, header);
            AppLog.setHeaderInfo(headerInfo);
        } catch (Throwable e) {
            SdkLogger.log("设备成年信息AppLog同步失败 " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void updateUserInfo(String lcOpenID, String lcUserID, boolean isAdult, String appId) {
        try {
            JSONObject header = new JSONObject();
            // open_id is added only when it is non-empty; is_adult and local_app_id are always
            // written.
            if (!TextUtils.isEmpty(lcOpenID)) header.put(OPEN_ID_KEY, lcOpenID);
            header.put(IS_ADULT_KEY, isAdult ? 1 : 0);
            header.put(LOCAL_APP_ID_KEY, appId);
            HashMap<String, Object> headerInfo = new HashMap<String, Object>();
            headerInfo.put(HEADER_KEY, header);
            AppLog.setHeaderInfo(headerInfo);
        } catch (Throwable t) {
            SdkLogger.log("用户成年信息AppLog同步失败 " + Log.getStackTraceString(t));
        }
    }

    @Override
    public void onEventV3(String eventName, String extra) {
        JSONObject jsonObject;
        try {
            // Text that does not parse as a JSON object is logged, and the event is dropped.
            jsonObject = new JSONObject(extra);
        } catch (Exception ex) {
            SdkLogger.log("onEventV3 StringToJSONObject fail:" + "eventName:" + eventName + "extra:" + extra + " error " + Log.getStackTraceString(ex));
            return;
        }
        AppLog.onEventV3(eventName, jsonObject);
    }

    @Override
    public String getVersion() {
        return "6.15.4";
    }

    class OaidObserver implements IOaidObserver {
        OaidObserver() {
        }

        @Override
        public void onOaidLoaded(Oaid oaid) {
            if (oaid != null) {
                SdkLogger.log("oaid: " + oaid.id);
                if (!TextUtils.isEmpty(oaid.id)) {
                    // The OAID is cached before listeners are told, so listeners registering
                    // afterwards are answered from the cache.
                    AppLogManager.this.oaid = oaid.id;
                    AppLogManager.this.notifyOaidLoaded(oaid.id);
                }
            }
        }
    }

    class DataObserver implements IDataObserver {
        DataObserver() {
        }

        @Override
        public void onIdLoaded(String did, String iid, String ssid) {
            SdkLogger.log("onIdLoaded did:" + did + " iid:" + iid + " ssid:" + ssid);
            // The ids passed in are only logged. The runnable rereads both ids from AppLog and
            // calls notifyIdChanged only when both are non-empty, which meets that method's
            // non-null precondition.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(AppLog.getDid()) && !TextUtils.isEmpty(AppLog.getIid())) {
                        AppLogManager.this.notifyIdChanged();
                    }
                }
            });
        }

        @Override
        public void onRemoteAbConfigGet(final boolean isNewUser, final JSONObject config) {
            // A null config is ignored; otherwise each listener gets config.toString() through
            // ThreadUtils.post.
            if (config == null) {
                return;
            }
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = AppLogManager.this.abConfigListeners.iterator();

                    while (iterator.hasNext()) {
                        AppLogAbConfigGetListener listener = (AppLogAbConfigGetListener) iterator.next();
                        listener.onRemoteAbConfigGet(isNewUser, config.toString());
                    }

                }
            });
        }

        /**
         * Plain remote config and A/B vid changes are ignored.
         */
        @Override
        public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {
        }

        @Override
        public void onAbVidsChange(String vids, String extVids) {
        }

        @Override
        public void onRemoteIdGet(boolean changed, String oldDid, String did, String oldIid, String iid, String oldSsid, String ssid) {
            SdkLogger.log("changed: " + changed + " onIdChanged did:" + oldDid + " newDid:" + did + " iid:" + oldIid + " newIid:" + iid + " ssid:" + oldSsid + " newSsid:" + ssid);
            // Follows the same path as onIdLoaded. changed and the old ids are only logged, and
            // notifyIdChanged itself skips a pair that has not changed.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(AppLog.getDid()) && !TextUtils.isEmpty(AppLog.getIid())) {
                        AppLogManager.this.notifyIdChanged();
                    }
                }
            });
        }
    }
}
