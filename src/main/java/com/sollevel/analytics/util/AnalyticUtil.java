package com.sollevel.analytics.util;

import java.util.Map;

/**
 * Helpers shared by the analytics helpers.
 */
public class AnalyticUtil
{
    /**
     * The params as one custom dimension value, "key=value" pairs joined by '&' in the map's
     * order, e.g. "act=1&src=email"; null values are sent as empty.
     */
    public static String getCustomParam(Map<String, String> params)
    {
        // An empty map gives "", and a null map throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (sb.length() > 0)
                sb.append('&');
            // Nothing is escaped, so an '&' or '=' inside a key or value passes through unchanged.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
