/*
 * An immutable download description built with a Builder. Each setter stores one value and returns
 * the builder for chaining, and build copies all six values into final fields. The URL is not
 * stored on its own but read from the AppInfo each time it is asked for.
 */
package com.galtedor.adsdk.base;

/**
 * One download: the app's URL (from its AppInfo), the target file and what the install prompt shows.
 */
public class DownloadRequest {

    private final String filePath;
    private final String iconUrl;
    private final String md5;
    private final String appName;
    private final String packageName;
    private final AppInfo appInfo;

    private DownloadRequest(Builder b) {
        filePath = b.filePath;
        iconUrl = b.iconUrl;
        md5 = b.md5;
        appName = b.appName;
        packageName = b.packageName;
        appInfo = b.appInfo;
    }

    /**
     * Returns null when no AppInfo was set. Because AppInfo.url is a public field, a later change
     * to it shows up here.
     */
    public String getUrl() {
        return appInfo == null ? null : appInfo.url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Any value that is not set stays null. build does no checks, so a request without appInfo or
     * filePath can still be built.
     */
    public static class Builder {
        private String filePath;
        private String iconUrl;
        private String md5;
        private String appName;
        private String packageName;
        private AppInfo appInfo;

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder appInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        /**
         * The same builder can be changed and built again, and earlier requests keep the values
         * they copied.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
