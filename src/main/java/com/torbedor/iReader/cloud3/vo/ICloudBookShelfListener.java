package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * Told how a cloud shelf sync ended, on the sync's thread.
 */
public interface ICloudBookShelfListener<T> {

    void onError(String error);

    /** code 0; the books changed since the sync's start time, their count and the shelf's total. */
    void onFinish(int code, List<T> books, int newCount, int totalCount);
}
