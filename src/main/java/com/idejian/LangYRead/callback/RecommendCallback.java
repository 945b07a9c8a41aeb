package com.idejian.LangYRead.callback;

import com.idejian.LangYRead.model.RecommendData;

/**
 * Told how a shelf recommendation request goes, on the main thread.
 */
public interface RecommendCallback {

    /** The request has started. */
    void onLoading();

    /** The recommendations, or null when they could not be loaded. */
    void onFinish(RecommendData item);
}
