/*
 * A single shared instance holds a set of download keys: isDownloading tests for a key, and
 * cancelDownload removes it, doing nothing for a key that is absent.
 */
package com.idejian.LangYRead.chapdownload;

import java.util.HashSet;
import java.util.Set;

/** Serialized epub downloads by key. */
public class SerializedEpubCacheManager {
    private static final SerializedEpubCacheManager sInstance = new SerializedEpubCacheManager();
    private final Set<String> mDownloading = new HashSet<>();

    public static SerializedEpubCacheManager getInstance() {
        return sInstance;
    }

    public boolean isDownloading(String key) {
        return mDownloading.contains(key);
    }

    public void cancelDownload(String key) {
        mDownloading.remove(key);
    }
}
