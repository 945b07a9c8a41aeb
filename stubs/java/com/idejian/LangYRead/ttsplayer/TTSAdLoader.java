package com.idejian.LangYRead.ttsplayer;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/** Stand-in for the ad slots of the listening page (patch and feed ads): no ad network runs, every load fails. */
public class TTSAdLoader {

    /** What a load tells. */
    public interface LoadListener {
        void onLoadSuccess(Bundle bundle);

        void onLoadFail();

        void onVideoStart();

        void onVideoCompleted();
    }

    private final String mAdSpace;
    private LoadListener mListener;
    private boolean mLoading;
    private boolean mVideoAd;
    private boolean mShowCountDown;
    private boolean mFreeVideoShowSuccess;
    private int mInterruptListenNum;
    private int mIntervalTime;
    private String mShowingTiming;
    private boolean mHotLaunch;

    public TTSAdLoader(String adSpace) {
        mAdSpace = adSpace;
    }

    public void setLoadListener(LoadListener listener) {
        mListener = listener;
    }

    public void prepare(Activity activity) {
    }

    /** No ad network runs here: every load fails. */
    public void load(Activity activity) {
        // The failure is reported at once on the caller's thread, before load returns, and the
        // loading flag is cleared first, so a listener reading isLoading sees false.
        mLoading = false;
        if (mListener != null) {
            mListener.onLoadFail();
        }
    }

    public void destroy() {
        mListener = null;
    }

    public void setInterruptListenNum(int num) {
        mInterruptListenNum = num;
    }

    public void setShowingTiming(String timing) {
        mShowingTiming = timing;
    }

    public void setIntervalTime(int time) {
        mIntervalTime = time;
    }

    public void setVideoAd(boolean videoAd) {
        mVideoAd = videoAd;
    }

    public void setShowCountDown(boolean show) {
        mShowCountDown = show;
    }

    /**
     * Read times are ignored here, and the queries below give fixed answers: no ad view, no
     * callback, zero minimum time, never needing a load, not supported.
     */
    public void setReadTime(long time) {
    }

    public void setSingleBookReadTime(long time) {
    }

    public IAdView getAdView() {
        return null;
    }

    public Callback getAdViewCallback() {
        return null;
    }

    public void setOnAdRemoved(Runnable r) {
    }

    public long getMinTtsTime() {
        return 0;
    }

    public boolean isNeedLoad(String adSpace) {
        return false;
    }

    public boolean needLoad() {
        return false;
    }

    public boolean isSupport() {
        return false;
    }

    public void refreshShowTime() {
    }

    public void recordCloseTime() {
    }

    public void recordShowCount() {
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isShowCountDown() {
        return mShowCountDown;
    }

    public boolean isVideoAd() {
        return mVideoAd;
    }

    public void setFreeVideoShowSuccess(boolean success) {
        mFreeVideoShowSuccess = success;
    }

    public boolean isFreeVideoShowSuccess() {
        return mFreeVideoShowSuccess;
    }

    public boolean isInterruptListen() {
        return mInterruptListenNum > 0;
    }

    public void setHotLaunch() {
        mHotLaunch = true;
    }

    public String getAdOrientation() {
        return "vertical";
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public boolean isColdLaunch() {
        return !mHotLaunch;
    }
}
