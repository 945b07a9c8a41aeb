package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Handler;
import android.os.Looper;

/** A value that calls its bound function on the main thread each time it is set. */
public class BindFunData<T> {

    /** The function a value is bound to. */
    public interface BindFun<T> {
        void onBind(T value);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private T mValue;
    private BindFun<T> mBindFun;

    public void setBindFun(BindFun<T> fun) {
        mBindFun = fun;
        if (fun != null && mValue != null) {
            fun.onBind(mValue);
        }
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
        if (mBindFun != null) {
            mBindFun.onBind(value);
        }
    }

    public void postValue(T value) {
        postValue(value, 0);
    }

    public void postValue(final T value, long delayMs) {
        sHandler.postDelayed(() -> setValue(value), delayMs);
    }
}
