package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.MhInstallActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Where downloads go, and the system installer for a downloaded package archive. */
public class InstallUtils {

    private static final String TAG = "GaltedorInstall";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /** Same folder as res/xml/galtedor_file_paths.xml shares through the FileProvider. */
    private static final String DOWNLOAD_DIR = "galtedor_download";
    private static final String EXTRA_APK_PATH = "galtedor_apk_path";

    /** The archive's target path: the package name, or else the URL's md5, in the SDK's download folder. */
    public static String getFilePath(String url, String packageName) {
        File dir = new File(GaltedorSDK.getContext().getFilesDir(), DOWNLOAD_DIR);
        dir.mkdirs();
        String name = !TextUtils.isEmpty(packageName) ? packageName : md5Hex(url);
        return new File(dir, name + ".apk").getAbsolutePath();
    }

    /** The package name inside the archive, or null when it is no readable package. */
    public static String getArchivePackageName(Context context, String filePath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        return info == null ? null : info.packageName;
    }

    public static Intent createInstallIntent(Context context, String packageName, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".galtedor.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APK_PATH, apk.getAbsolutePath());
        return intent;
    }

    /**
     * Starts the installer. Where this app may not yet install packages (Android 8+), it first asks
     * for that permission through MhInstallActivity, which installs when the user comes back.
     */
    public static void startInstall(Context context, String packageName, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            MhInstallActivity.skipMhInstallActivity(context, intent.getStringExtra(EXTRA_APK_PATH));
            return;
        }
        Log.i(TAG, "installing " + packageName);
        context.startActivity(intent);
    }

    /** Starts the installer for the archive at path. */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Intent intent = createInstallIntent(context, getArchivePackageName(context, path), apk);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "installer not started for " + path, e);
        }
    }

    private static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(s).hashCode());
        }
    }
}
