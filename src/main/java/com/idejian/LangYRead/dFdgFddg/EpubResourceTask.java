package com.idejian.LangYRead.dFdgFddg;

import com.idejian.LangYRead.dFdgFgFF.Task;

/** Downloads a serialized epub public resource file. */
public class EpubResourceTask extends Task {
    private final String mUrl;
    private final String mPath;

    public EpubResourceTask(int bookId, String url, String path) {
        mUrl = url;
        mPath = path;
    }

    /** Downloads the resource file; null on failure. */
    @Override
    public Object run() {
        try (java.io.InputStream in = new java.net.URL(mUrl).openStream()) {
            java.nio.file.Files.copy(in, new java.io.File(mPath).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return mPath;
        } catch (Exception e) {
            return null;
        }
    }
}
