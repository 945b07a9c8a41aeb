package com.torbedor.iReader.read.TtsNew.utils;

import android.arch.lifecycle.LiveData;

/** A result code (and message or value) posted to its observers on the main thread. */
public class MsgLiveData<T> extends LiveData<MsgLiveData.MsgData<T>> {

    /** One result. */
    public static class MsgData<T> {
        public int what;
        public String errMsg;
        public T value;
    }

    public void postValue(int what) {
        postValue(what, null);
    }

    public void postValue(int what, String errMsg) {
        MsgData<T> data = new MsgData<>();
        data.what = what;
        data.errMsg = errMsg;
        postValue(data);
    }

    public void postData(int what, T value) {
        MsgData<T> data = new MsgData<>();
        data.what = what;
        data.value = value;
        postValue(data);
    }
}
