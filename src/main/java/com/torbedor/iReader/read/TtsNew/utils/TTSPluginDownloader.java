/*
 * Installs the speech plugin through PluginFactory and then reports a bean with status 4 to the
 * TTSilentSDownloadManager singleton, through one shared instance.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;

/** Installs the speech plugin. */
public class TTSPluginDownloader {
    private static final TTSPluginDownloader sInstance = new TTSPluginDownloader();

    public static TTSPluginDownloader getInstance() {
        return sInstance;
    }

    public void startDownload() {
        PluginFactory.install("plugin_tts");
        TTSDownloadBean bean = new TTSDownloadBean();
        bean.setStatus(4);
        TTSilentSDownloadManager.getInstance().notifyStatus(bean);
    }
}
