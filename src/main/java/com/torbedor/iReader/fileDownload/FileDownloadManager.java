package com.torbedor.iReader.fileDownload;

import java.util.HashMap;
import java.util.Map;

/** The running file downloads. */
public class FileDownloadManager {
    private static final FileDownloadManager sInstance = new FileDownloadManager();
    private final Map<String, FileDownload> mTasks = new HashMap<>();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    /** The download to that path, or null. */
    public FileDownload getTask(String path) {
        return mTasks.get(path);
    }
}
