package com.torbedor.net;

/**
 * Told how a {@link HttpChannel} request ended: event {@link HttpChannel#EVENT_ERROR} (0) with the
 * reason, or {@link HttpChannel#EVENT_DATA} (5) with the answer's text.
 */
public interface HttpEventListener {
    void onHttpEvent(HttpTask task, int event, Object obj);
}
