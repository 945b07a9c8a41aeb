package com.idejian.LangYRead.observer;

/** Told when a download ends (done false: failed). */
public interface DownloadObserver {
    void update(DownloadObservable observable, boolean done, Object obj);
}
