package com.ixvirio.hotspot.core;

/**
 * The HTTP transport the hotspot library sends its portal requests through.
 */
public interface IHotspotHttp {

    /**
     * A GET (null body) or POST of the given form values; the result holds the response as the
     * implementation reports it, or null on failure.
     */
    String[] httpTransaction(String url, boolean isFormBased, boolean isAliveCheck, boolean ignoreCerts,
            String[] names, String[] values, String body);

    /** A header sent with every later alive-check GET. */
    void addAliveCheckHeader(String name, String value);

    /**
     * Drops every header added by addAliveCheckHeader.
     */
    void clearAliveCheckHeaders();
}
