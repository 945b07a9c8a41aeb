/*
 * Gates ad-network activity launches and runs ordered scheme lists, so a scheme is opened only
 * after checks and every attempt is reported. Each per-network entry point passes a fixed adn id
 * into startActivityInner. That method checks the intent, asks SchemePlanJudger for a launch plan
 * and tries SchemeLauncher. If that does not succeed it falls back to a plain startActivity, then
 * reports the outcome through a monitor callback and SchemeOpenRecorder. adSchemeProcess walks a
 * list of SchemeCallInfo and stops at the first item that succeeds. A lock-guarded static map lets
 * callers record a scheme's adn id and later take it back.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.monitor.NoahMonitor;
import com.elravo.api.scheme.SchemeCallInfo;
import com.elravo.api.scheme.SchemeCallback;
import com.elravo.api.scheme.SchemeInvokeResult;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.EngineContextHolder;
import com.elravo.sdk.business.ruleengine.SchemeOpenRecorder;
import com.elravo.sdk.business.ruleengine.SchemePlanJudger;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.ServiceLocator;
import com.elravo.sdk.stats.wa.SchemeStatsReporter;
import com.elravo.sdk.util.monitor.MonitorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static; the only shared state is sSchemeCallWithRuleInfo.
 */
@Keep
public class AdSchemeProxy {
    private static final String TAG = "AdSchemeTag";

    /**
     * Only judge results 2 and 3 lead to a guarded launch; 1, -1 or any other value goes straight
     * to the default startActivity.
     */
    public static final int PLAN_SCHEME_OPT_NONE = 1;

    /**
     * 可以调起scheme
     */
    public static final int PLAN_SCHEME_OPT_ACTION_CHOOSER = 2;

    /**
     * 可以调起scheme
     */
    public static final int PLAN_SCHEME_OPT_ARRAY_INTENTS = 3;

    /**
     * Maps a scheme string to an adn id; recording the same scheme twice keeps only the later id.
     * Access goes through the two synchronized methods below.
     */
    private static final Map<String, Integer> sSchemeCallWithRuleInfo = new HashMap<>();

    /**
     * Each __start_activity_ method differs only in the constant it passes as `from`, which is
     * used both to look up the adapter and as adn_id in the stats.
     */
    @Keep
    public static void __start_activity_AdnOppo(Context context, Intent intent) {
        startActivityInner(context, intent, 26);
    }

    @Keep
    public static void __start_activity_AdnVivo(Context context, Intent intent) {
        startActivityInner(context, intent, 25);
    }

    @Keep
    public static void __start_activity_AdnMimo(Context context, Intent intent) {
        startActivityInner(context, intent, 24);
    }

    @Keep
    public static void __start_activity_AdnQumeng(Context context, Intent intent) {
        startActivityInner(context, intent, 27);
    }

    @Keep
    public static void __start_activity_AdnJingdong(Context context, Intent intent) {
        startActivityInner(context, intent, 11);
    }

    @Keep
    public static void __start_activity_AdnTanx(Context context, Intent intent) {
        startActivityInner(context, intent, 18);
    }

    @Keep
    public static void __start_activity_AdnTencent(Context context, Intent intent) {
        startActivityInner(context, intent, 3);
    }

    @Keep
    public static void __start_activity_AdnPangolin(Context context, Intent intent) {
        startActivityInner(context, intent, 2);
    }

    @Keep
    public static void __start_activity_AdnKuaishou(Context context, Intent intent) {
        startActivityInner(context, intent, 8);
    }

    @Keep
    public static void __start_activity_AdnBaidu(Context context, Intent intent) {
        startActivityInner(context, intent, 7);
    }

    private static void startActivityInner(Context context, Intent intent, int from) {
        AdLogger.log(TAG, "startActivityInner : from = " + from + ", intent = " + intent);
        boolean startActivitySuccess = false;

        // The adapter may be null; later steps check for that before using it.
        BaseAdnAdapter adnAdapter = AdnAdapterRegistry.getAdapter(from);
        Map<String, String> callInfo = buildThirdAdnAppCallInfo(from, adnAdapter);
        final String schemeUrl = getSchemeUrl(intent);
        // The callback captures the same callInfo map, so the pred_result put later in this method
        // is included when the report runs.
        NoahMonitor.ResultVerifyCallback callback = new NoahMonitor.ResultVerifyCallback() {
            @Override
            public void onResult(int successCode, int errCode, @Nullable String msg) {
                SchemeStatsReporter.report("100", schemeUrl, callInfo, successCode, errCode, msg);
            }
        };
        try {
            // Monitoring and plan judging start only when the intent passes the VIEW, non-APK and
            // resolvability checks.
            if (canInvokeSchemeOpt(intent, schemeUrl)) {
                MonitorHelper.startMonitor(callback, null);

                int judgeResult = judgeCanCallSchemePlan(intent, adnAdapter);
                callInfo.put("pred_result", String.valueOf(judgeResult));
                AdLogger.log(TAG, "startActivityInner : start activity judge plan = " + judgeResult + ", scheme = " + schemeUrl);
                // Example: a judge result of 2 launches with enableChooseBrowser true, 3 launches
                // with false, and any other value skips the guarded launch.
                if (judgeResult == PLAN_SCHEME_OPT_ACTION_CHOOSER || judgeResult == PLAN_SCHEME_OPT_ARRAY_INTENTS) {
                    boolean enableChooseBrowser = judgeResult == PLAN_SCHEME_OPT_ACTION_CHOOSER;
                    startActivitySuccess = SchemeLauncher.startSchemeActivity(context, intent, enableChooseBrowser);
                }
            }
        } catch (Exception e) {
            // Exceptions from checking or the guarded launch are swallowed here, so the default
            // launch below is still tried.
            AdLogger.log(TAG, "startActivityInner : start activity safety failed, msg = " + e.getMessage());
        }

        try {
            // If context.startActivity throws, the exception leaves this method after the finally
            // block, and the recorder step below does not run.
            if (!startActivitySuccess) {
                AdLogger.log(TAG, "startActivityInner : execute default start activity");
                context.startActivity(intent);
                startActivitySuccess = true;
            }
        } finally {
            callback.setSchemeCallResCode(startActivitySuccess ? 0 : (StringUtil.isNotEmpty(schemeUrl) ? 2 : 1));
        }

        SchemeOpenRecorder schemeOpenRecorder = ServiceLocator.getSchemeOpenRecorder();
        // The open is recorded only when the adapter is known and the recorder exists and is
        // enabled.
        if (adnAdapter != null && schemeOpenRecorder != null && schemeOpenRecorder.isEnable()) {
            schemeOpenRecorder.onOpenScheme(adnAdapter.getAdTask().getSlotKey(),
                    adnAdapter.getAdnInfo().getAdnKey(), adnAdapter.getAdnInfo().getPlacementId(), startActivitySuccess);
        }
    }

    /**
     * startActivity是否安全：intent需为VIEW，数据类型不能是应用安装包，且scheme需可被解析
     *
     * @param intent     intent
     * @param schemeUrl  scheme
     * @return boolean
     */
    private static boolean canInvokeSchemeOpt(@Nullable Intent intent, String schemeUrl) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            //  intent 不合法则不继续处理
            AdLogger.log(TAG, "startActivityInner : start activity safety failed. intent is invalidate or action is not action-view");
            return false;
        }
        String type = intent.getType();
        // The type is compared by exact string, so only intents whose type is exactly the
        // package-archive MIME type are filtered out.
        if (StringUtil.equals(type, "application/vnd.android.package-archive")) {
            //  过滤类型为应用安装的scheme
            AdLogger.log(TAG, "startActivityInner : start activity safety failed. data type is package-installed, ignore");
            return false;
        }
        if (!SchemeLauncher.isSchemeResolvable(schemeUrl)) {
            //  scheme 不合法或者无法找到对应的应用，则不继续处理
            AdLogger.log(TAG, "startActivityInner : start activity safety failed. scheme is invalidate or no app can resolved. scheme = " + schemeUrl);
            return false;
        }
        return true;
    }

    @Nullable
    private static String getSchemeUrl(@Nullable Intent intent) {
        // Any intent that is not a VIEW intent yields null, which makes the result code 1 if the
        // launch fails.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            AdLogger.log(TAG, "getSchemeUrl : intent is null or action != android.intent.action.VIEW");
            return null;
        }

        // getDataString gives the intent's data URI as a string, or null when the intent has no
        // data.
        return intent.getDataString();
    }

    @NonNull
    private static Map<String, String> buildThirdAdnAppCallInfo(int from, @Nullable BaseAdnAdapter adnAdapter) {
        // Always holds adn_id and fr; the detailed fields are added only when the adapter's ad
        // info reports the same adn id as `from`.
        Map<String, String> callInfo = new HashMap<>();
        callInfo.put("adn_id", "" + from);
        // A mismatch, such as an adapter registered under another id, leaves callInfo with just
        // the two base keys.
        if (adnAdapter != null && from == adnAdapter.getAdInfo().getAdnId()) {
            callInfo.put("creative_id", adnAdapter.getAdInfo().getAssetId());
            callInfo.put("app_scene_name", adnAdapter.getAdTask().getRequestInfo().sceneName);
            callInfo.put("call_jump_type", String.valueOf(1));
            callInfo.put("session_id", adnAdapter.getAdInfo().getSessionId());
            callInfo.put("app_key", adnAdapter.getAdInfo().getAppKey());
            callInfo.put("pub", adnAdapter.getAdnInfo().getSlotKey());
            callInfo.put("placement_id", adnAdapter.getAdnInfo().getPlacementId());
        } else {
            AdLogger.log(TAG, "buildThirdAdnAppCallInfo : adapter is invalidate or adn id not match. adn id = " + from + ", adapter = " + adnAdapter);
        }
        callInfo.put("fr", "1");
        return callInfo;
    }

    /**
     * Public variant keyed by adn id: an empty scheme returns -1 without a registry lookup, and
     * the scheme is otherwise unused.
     */
    public static int judgeCanCallSchemePlan(@Nullable String scheme, int adnId) {
        if (StringUtil.isEmpty(scheme)) {
            AdLogger.log(TAG, "judgeCanCallSchemePlan : judgeCanCallSchemePlan, scheme is invalidate. adnId = " + adnId);
            return -1;
        }

        BaseAdnAdapter adnAdapter = AdnAdapterRegistry.getAdapter(adnId);
        return SchemePlanJudger.judgePlan(adnAdapter);
    }

    /**
     * Same -1 rule as getSchemeUrl for non-VIEW intents; otherwise the plan depends only on the
     * adapter.
     */
    private static int judgeCanCallSchemePlan(@Nullable Intent intent, @Nullable BaseAdnAdapter adnAdapter) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            AdLogger.log(TAG, "judgeCanCallSchemePlan : canCallSchemeSafety, intent is null or action != android.intent.action.VIEW");
            return -1;
        }

        return SchemePlanJudger.judgePlan(adnAdapter);
    }

    public static synchronized void recordSchemeCallWithRuleInfo(String scheme, int adnId) {
        // Empty schemes are ignored rather than stored.
        if (StringUtil.isNotEmpty(scheme)) {
            sSchemeCallWithRuleInfo.put(scheme, adnId);
        }
    }

    public static synchronized int removeSchemeCallWithRuleInfo(String scheme) {
        if (StringUtil.isEmpty(scheme)) {
            return -1;
        }
        // Removing means each recorded entry can be read back at most once; empty or unknown
        // schemes give -1.
        Integer adnId = sSchemeCallWithRuleInfo.remove(scheme);
        return adnId != null ? adnId : -1;
    }

    //收到scheme 策略
    @NonNull
    public static SchemeInvokeResult adSchemeProcess(@NonNull List<SchemeCallInfo> schemeCallInfos, @NonNull Map<String, String> customerInfoArgs, @NonNull SchemeCallback callback) {
        // Items are tried in list order, and every item handled is reported through
        // callback.onProcess with 0 for success or 2 for failure (deeplinks report the router's
        // code). The first success ends the loop with that item.
        try {
            if (schemeCallInfos.isEmpty()) {
                // An empty list gives result 2 with no item, without calling the callback.
                return new SchemeInvokeResult(2, null);
            }
            AdLogger.log(TAG, "adSchemeProcess : total items = " + schemeCallInfos.size());
            for (SchemeCallInfo schemeCallInfo : schemeCallInfos) {
                // An item without a uri is reported as failed (2) and skipped.
                if (StringUtil.isEmpty(schemeCallInfo.uri)) {
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, 2);
                    continue;
                }
                AdLogger.log(TAG, "adSchemeProcess : try execute scheme item : type = " + schemeCallInfo.type + ", uri = " + schemeCallInfo.uri);
                // The caller gets the first chance: its success returns at once, its failure is
                // reported and the next item is tried, and any other code falls through to the
                // built-in handling.
                int preHandleCode = callback.preHandleScheme(schemeCallInfo.type, schemeCallInfo.uri);
                if (preHandleCode == SchemeCallback.CALLER_HANDLE_RESULT_SUCCESS || preHandleCode == SchemeCallback.CALLER_HANDLE_RESULT_FAILED) {
                    //  app预先处理了此scheme
                    boolean preSuccess = preHandleCode == SchemeCallback.CALLER_HANDLE_RESULT_SUCCESS;
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, preSuccess ? 0 : 2);
                    if (preSuccess) {
                        return new SchemeInvokeResult(0, schemeCallInfo);
                    }
                    continue;
                }
                if (isDeeplinkTypeUri(schemeCallInfo.type)) {
                    //  处理deeplink类型的scheme
                    final int schemeProcessResult = SchemeRouter.openDeeplink(schemeCallInfo.uri, customerInfoArgs);
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, schemeProcessResult);
                    // Type 10 ends processing with whatever result it got, so items after it are
                    // never tried; types 20 and 40 stop only on 0.
                    if ((schemeCallInfo.type == 10) || schemeProcessResult == 0) {
                        //  类型为10或处理成功，则直接return
                        return new SchemeInvokeResult(schemeProcessResult, schemeCallInfo);
                    }
                } else if (schemeCallInfo.type == 30) {
                    // Type 30 opens through the application context and stops only on result 0.
                    final int schemeProcessResult = SchemeRouter.openSelfCallScheme(EngineContextHolder.getApplicationContext(), schemeCallInfo.uri, customerInfoArgs);
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, schemeProcessResult);
                    if (schemeProcessResult == 0) {
                        return new SchemeInvokeResult(0, schemeCallInfo);
                    }
                } else if (schemeCallInfo.type == 50) {
                    String multiApp = SchemeRouter.getMultiLinkConfig(AdContextProvider.getAdContext());
                    // The uri is passed in both link positions, together with the multi-link
                    // config read from the ad context.
                    boolean hasApp = SchemeRouter.openMultiLink(EngineContextHolder.getApplicationContext(), multiApp, schemeCallInfo.uri, schemeCallInfo.uri, customerInfoArgs);
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, hasApp ? 0 : 2);
                    if (hasApp) {
                        return new SchemeInvokeResult(0, schemeCallInfo);
                    }
                } else {
                    // Types not handled above are reported as failed (2) and processing continues.
                    callback.onProcess(schemeCallInfo.type, schemeCallInfo.uri, 2);
                }
            }
            // Reached only when no item succeeded; result 2 with no item.
            return new SchemeInvokeResult(2, null);
        } catch (Throwable t) {
            // Any Throwable from callbacks or routers ends processing with result 2 and no item.
            t.printStackTrace();
        }
        return new SchemeInvokeResult(2, null);
    }

    private static boolean isDeeplinkTypeUri(int type) {
        // Types 10, 20 and 40 are routed to openDeeplink; of these only 10 returns even on
        // failure.
        return type == 20 || type == 40 || type == 10;
    }
}
