package com.torbedor.iReader.core.ebk3;

/** The chapters of a chapter download: the one done, the first and the last. */
public class EBK3DownloadProgress {
    public int current;
    public int start;
    public int end;
}
