/*
 * Clears the app cache directory on a background thread and reports when it is done. clearCache
 * starts a CacheCleanThread that posts to the fragment's handler, and handleMessage receives
 * MSG_CLEAN_DONE on that handler. There it drops the thread reference so a later clean can start,
 * sends message 4 through APP and shows a success toast. gotoSetting opens the system application
 * settings screen.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleanThread;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

/**
 * 缓存清理 presenter
 */
public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {

    public ClearCachePresenter(ClearCacheFragment fragment) {
        super(fragment);
    }

    private CacheCleanThread mThreadCleanCache;

    // 清理缓存
    public void clearCache() {
        // While a clean is running the reference is non-null, so repeated taps start no second
        // thread.
        if (mThreadCleanCache == null) {
            mThreadCleanCache = new CacheCleanThread(getView().getHandler(), PATH.getCacheDir());
            mThreadCleanCache.start();
        }
    }

    public void gotoSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
        getView().startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case CacheCleanThread.MSG_CLEAN_DONE:
                handled = true;
                mThreadCleanCache = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                break;
            default:

        }

        if (handled) {
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }
}
