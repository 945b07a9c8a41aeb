/*
 * Replaces calls to a static method a(Context) in a third-party SDK class so that they return the
 * app's own signing signature as a string. The lookup runs only when the build channel is not
 * listed in any of four channel string resources. On those channels, with a null context, when the
 * own package is not found, or on an exception, the result is null.
 */
package com.zalmevel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.idejian.LangYRead.R;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

@Weaver
@Group(value = "replaceInvokeChj")
public class ReplaceInvokeChj {

    // 获取应用签名
    @TargetClass(value = "com.huawei.hms.aaid.b.a", scope = Scope.SELF)
    @ReplaceInvoke(isStatic = true)
    @TargetMethod(methodName = "a")
    public static String getAppList(Context context) {
        // String.contains does a substring match, so a channel counts as listed when its text
        // appears anywhere inside one of the four resource strings.
        boolean isFangChannel = APP.getString(R.string.bd_toufang_channel).contains(Device.getChannel())
                || APP.getString(R.string.bd_shangdian_channel).contains(Device.getChannel())
                || APP.getString(R.string.xm_shangdian_channel).contains(Device.getChannel())
                || APP.getString(R.string.hw_shangdian_channel).contains(Device.getChannel());

        if (isFangChannel == false && context != null) {
            LOG.E("getAppList", "获取应用安装列表");
            try {
                // Requests every installed package with signatures, then scans for the one whose
                // name equals this app's package.
                List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
                for (PackageInfo packageInfo : packageInfos) {
                    if (packageInfo.packageName.equals(context.getPackageName())) {
                        // Only the first signature entry is converted, through
                        // Signature.toCharsString.
                        return packageInfo.signatures[0].toCharsString();
                    }
                }
            } catch (Exception e) {
                // Any failure in the package query or the scan is logged and gives null.
                LOG.e(e);
                return null;
            }

        }

        return null;
    }

}
