package com.idejian.LangYRead.observer;

/** A download that observers follow. */
public class DownloadObservable {
}
