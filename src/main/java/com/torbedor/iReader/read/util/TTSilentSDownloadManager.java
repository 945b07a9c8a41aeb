/*
 * Process-wide singleton holding the speech plugin's download state: an upgrade-finished flag and
 * the listening page's handler. notifyStatus messages that handler when a bean reports the plugin
 * installed.
 */
package com.torbedor.iReader.read.util;

import android.os.Handler;

import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;

/** The speech plugin download state. */
public class TTSilentSDownloadManager {
    private static final TTSilentSDownloadManager sInstance = new TTSilentSDownloadManager();
    private boolean mUpgradeFinished;
    /**
     * Only one handler is held; a later setHandler replaces the earlier one.
     */
    private Handler mHandler;

    public static TTSilentSDownloadManager getInstance() {
        return sInstance;
    }

    /** The listening page handler, told (90076) when the plugin is installed. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** Status 4: installed, 5: downloading. */
    public void notifyStatus(TTSDownloadBean bean) {
        // Any other status, and a missing handler, are ignored.
        if (bean.status == 4 && mHandler != null) {
            mHandler.sendEmptyMessage(90076);
        }
    }

    public boolean isUpgradeFinished() {
        return mUpgradeFinished;
    }

    public void setUpgradeFinished(boolean finished) {
        mUpgradeFinished = finished;
    }
}
