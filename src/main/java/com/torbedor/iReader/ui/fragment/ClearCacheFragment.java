/*
 * Shows the size of the cache directory and offers two buttons, whose clicks go to
 * ClearCachePresenter to clear the cache or open the system settings. The size is computed when
 * the view is made and again after a MSG_CLEAN_DONE message, which also shows the Long carried in
 * msg.obj as the result. Sizes are shown in KB with one decimal.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleanThread;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;

import java.io.File;

/**
 * The clear cache screen (router page "ClearCacheFragment"): the cache's size, clearing it and the
 * result, and the system's app settings. {@link ClearCachePresenter} drives it.
 */
public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {

    private View mRoot;

    public ClearCacheFragment() {
        setPresenter(new ClearCachePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept because handleMessage and bindSize look up their views through it.
        mRoot = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        mRoot.findViewById(R.id.clear_cache_btn).setOnClickListener(v -> mPresenter.clearCache());
        mRoot.findViewById(R.id.clear_cache_system_setting).setOnClickListener(v -> mPresenter.gotoSetting());
        // CacheCleanThread.sizeOf runs on the calling thread here, while the view is being
        // created.
        bindSize();
        return mRoot;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The base class handles the message first, and its answer is returned unchanged even when
        // this method updates the view.
        boolean handled = super.handleMessage(msg);
        // Checking mRoot skips a message that arrives before the view exists.
        if (msg.what == CacheCleanThread.MSG_CLEAN_DONE && mRoot != null) {
            ((TextView) mRoot.findViewById(R.id.clear_cache_result)).setText(getString(R.string.clear_cache_result, kb((Long) msg.obj)));
            bindSize();
        }
        return handled;
    }

    private void bindSize() {
        ((TextView) mRoot.findViewById(R.id.clear_cache_size)).setText(getString(R.string.clear_cache_size,
                kb(CacheCleanThread.sizeOf(new File(PATH.getCacheDir())))));
    }

    private static String kb(long bytes) {
        // 1536 bytes gives "1.5 KB"; the US locale keeps a dot as the decimal mark.
        return String.format(java.util.Locale.US, "%.1f KB", bytes / 1024f);
    }
}
