package com.sollevel.net.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers; a name may carry several values, kept in the order added.
 */
public class HttpHeaders
{
    private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

    public void addHeader(String name, String value)
    {
        // The same name twice keeps both values, e.g. [a, a]. Names are case-sensitive keys, so
        // "Accept" and "accept" are separate entries.
        List<String> values = mHeaders.get(name);
        if (values == null)
        {
            values = new ArrayList<>();
            mHeaders.put(name, values);
        }
        values.add(value);
    }

    public Map<String, List<String>> getHeaders()
    {
        // This is the live map, so changes made through it change these headers.
        return mHeaders;
    }
}
