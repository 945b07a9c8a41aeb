package com.torbedor.net;

/**
 * One request of a {@link HttpChannel}.
 */
public class HttpTask {

    private final String mUrl;

    HttpTask(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
