package com.torbedor.iReader.privilege;

/**
 * Told how a privilege request ended.
 */
public interface IHttpRequestListener<T> {

    void onSuccess(T data);

    void onFailed(int errCode, String errMsg);
}
