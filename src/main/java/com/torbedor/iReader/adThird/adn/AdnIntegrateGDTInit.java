/*
 * Custom mediation init loader that starts the Tencent GDT ad SDK through GDTAdHelper.init2BS and
 * reports that SDK's integration version. Init runs only while isInit() is false and only on
 * Android O (API 26) or later. On older devices initializeADN returns without ever calling
 * callInitSuccess.
 */
package com.torbedor.iReader.adThird.adn;

import android.content.Context;
import android.os.Build;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.qq.e.comm.managers.status.SDKStatus;
import com.torbedor.iReader.adThird.AdInitCallback;
import com.torbedor.iReader.adThird.GDTAdHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateGDTInit extends MediationCustomInitLoader {
    /** TAG */
    public static final String TAG = "AdnIntegrateGDTInit_";

    @Override
    public String getNetworkSdkVersion() {
        // Example: an integration version of "x" yields "腾讯:x".
        return "腾讯:" + SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> map) {
        LOG.I(TAG, "腾讯广告AdnIntegrateGDTInit初始化开始");
        if (!isInit() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GDTAdHelper.init2BS(context, new AdInitCallback() {
                @Override
                public void onInitSuccess(String vendor) {
                    callInitSuccess();
                    LOG.I(TAG, "腾讯广告AdnIntegrateGDTInit初始化成功: " + vendor);
                }

                @Override
                public void onInitFailed(String vendor, String code, String message) {
                    // Failure is reported through callInitSuccess too. The vendor, code and
                    // message are only written to the error log.
                    callInitSuccess();
                    LOG.E(TAG, "腾讯广告AdnIntegrateGDTInit初始化失败: " + vendor
                            + ", code: " + code + ", message: " + message);
                }
            });
        }

    }


}
