package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Keeps the signed-in user's avatar info the account query answered and tells the listener (on the
 * main thread) when it has loaded.
 */
public class AvatarManager {

    private static final AvatarManager INSTANCE = new AvatarManager();

    private volatile AvatarInfo mAvatarInfo;
    private volatile MineRely.IRequestListener mListener;

    public static AvatarManager getInstance() {
        return INSTANCE;
    }

    public void setRequestListener(MineRely.IRequestListener listener) {
        mListener = listener;
    }

    /** The avatar info loaded, or null before the first load. */
    public AvatarInfo getAvatarInfo() {
        return mAvatarInfo;
    }

    public void setAvatarInfo(AvatarInfo info) {
        mAvatarInfo = info;
        PluginRely.runOnUiThread(() -> {
            MineRely.IRequestListener listener = mListener;
            if (listener != null) {
                listener.onLoadComplete();
            }
        });
    }
}
