package com.torbedor.iReader.core.ebk3;

/** A chapter download progress; result true when all are done. */
public interface EBK3DownloadListener {
    void onEventProgress(EBK3DownloadProgress progress, boolean result);
}
