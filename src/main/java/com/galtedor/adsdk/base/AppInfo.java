package com.galtedor.adsdk.base;

import java.io.Serializable;

/**
 * An app offered for download: what the download dialog shows and what the download needs.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appName;
    public String version;
    public String publisher;
    public String url;
    public String packageName;
    public String iconUrl;
    public String md5;
    public String privacyUrl;
    public String permissionUrl;
    public String permissionText;
    public String infoUrl;
    public String infoText;

    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
