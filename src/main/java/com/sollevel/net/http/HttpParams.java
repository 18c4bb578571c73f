package com.sollevel.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value parameters of a request (e.g. the inputs of a login form).
 */
public class HttpParams
{
    private final Map<String, String> mParams;

    public HttpParams(Map<String, String> params)
    {
        if (params == null)
        {
            throw new IllegalArgumentException("params is null");
        }
        // The map is copied in the caller's iteration order. Later changes to the caller's map do
        // not reach this object.
        mParams = new LinkedHashMap<>(params);
    }
}
