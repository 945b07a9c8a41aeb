package com.torbedor.iReader.read.TtsNew.listener;

/** Playing position and chapter changes. */
public interface TTSPlaybackListener {
    void onPlayPosition(float percent, int curPos, int duration, boolean needUpdateUI);

    void onChapterPlay(int chapterIdx);
}
