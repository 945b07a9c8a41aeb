/*
 * Mediation init loader that starts a group of in-house and partner ad SDK helpers in one pass and
 * reports their versions as one string. On the first call (isInit false) on API 26 or later, it
 * runs each helper's initializer in a fixed order on the calling thread. It calls callInitSuccess
 * only after all of them return.
 */
package com.torbedor.iReader.adThird.adn;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.anythink.core.api.ATSDK;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.galtedor.adsdk.GaltedorSDK;
import com.qumeng.advlib.api.AiClkAdManager;
import com.torbedor.iReader.adThird.AdSdkPreloader;
import com.torbedor.iReader.adThird.ApplicationAdSdkHelper;
import com.torbedor.iReader.adThird.AuxiliaryAdSdkHelper;
import com.torbedor.iReader.adThird.ContextAdSdkHelper;
import com.torbedor.iReader.adThird.CustomAdLoaderHelper;
import com.torbedor.iReader.adThird.ExternalAdSdkHelper;
import com.torbedor.iReader.adThird.ExtraAdSdkHelper;
import com.torbedor.iReader.adThird.PartnerAdSdkHelper;
import com.torbedor.iReader.adThird.ShengYingAdHelper;
import com.torbedor.iReader.adThird.SupplementAdSdkHelper;
import com.torbedor.iReader.adThird.TATUAdHelper;
import com.torbedor.iReader.adThird.ThirdPartyAdSdkHelper;
import com.torbedor.iReader.adThird.UBIXHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateInit extends MediationCustomInitLoader {
    /** TAG */
    public static final String TAG = "AdnIntegrateInit_";

    @Override
    public String getNetworkSdkVersion() {
        String MHVersion = GaltedorSDK.getVersion();
        String QMVersion = AiClkAdManager.getInstance().getSdkVersion();
        String taKuVersion = ATSDK.getSDKVersionName();
        // Entries are joined with no separator, and the last one is the constant 800019. Example:
        // versions "a", "b", "c" give "枫栏:a趣盟:btaku:c传阅:800019".
        return "枫栏:" + MHVersion + "趣盟:" + QMVersion + "taku:" + taKuVersion + "传阅:" + 800019;
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> map) {
        LOG.I(TAG, "自建AdnIntegrateInit初始化开始");
        // On devices below API 26, or when already initialized, nothing runs and success is never
        // reported.
        if (!isInit() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShengYingAdHelper.INSTANCE.init2BS(context);
            AdSdkPreloader.preload();
            // Casts the context to Application, so a non-Application context throws
            // ClassCastException here, before any later helper runs.
            ApplicationAdSdkHelper.init((Application) context);
            CustomAdLoaderHelper.init2BS(context);
            TATUAdHelper.INSTANCE.init2BS();
            ExtraAdSdkHelper.init2BS(context);
            PartnerAdSdkHelper.init2BS(context);
            ContextAdSdkHelper.initSdk(context);
            UBIXHelper.INSTANCE.init2BS(context);
            ThirdPartyAdSdkHelper.init2BS(context);
            ExternalAdSdkHelper.init2BS(context);
            SupplementAdSdkHelper.init2BS(context);
            AuxiliaryAdSdkHelper.init2BS(context);
            // Reached only if every helper call above returns without throwing; an exception skips
            // the success report and propagates.
            callInitSuccess();
            LOG.I(TAG, "自建AdnIntegrateInit初始化成功");
        }

    }


}
