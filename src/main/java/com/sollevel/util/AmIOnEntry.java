package com.sollevel.util;

/**
 * 
 * AmIOnEntry holds a url, its expected response and the user agent to use.
 * 
 */
public class AmIOnEntry {
    private String mUrl;
    private String mResponse;
    private String mUserAgent;

    /**
     * The response is the text expected from the url, and the entry is immutable once built.
     */
    public AmIOnEntry(String url, String response, String userAgent) {
        mUrl = url;
        mResponse = response;
        mUserAgent = userAgent;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getUserAgent() {
        return mUserAgent;
    }
}
