package com.idejian.LangYRead.chapdownload;

/** A download of a pack of chapters. */
public class ChapPackDownload {

    /** The chapters of a pack download: the one done, the first and the end (exclusive). */
    public static class Progress {
        public int current;
        public int start;
        public int end;
    }

    /** A pack download's progress; result true when all are done. */
    public interface ProgressListener {
        void onEventProgress(Progress progress, boolean result);
    }
}
