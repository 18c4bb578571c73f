package com.sollevel.themis;

/**
 * Holds a Themis key and its UUID as strings.
 *
 */

public class ThemisKey
{
    /**
     * Stored as given. Null is accepted, so readers check each field as getStoredThemisKey does.
     */
    private final String _key;
    private final String _uuid;

    public ThemisKey(String key, String uuid)
    {
        _key = key;
        _uuid = uuid;
    }

    public String get_key()
    {
        return _key;
    }

    public String get_uuid()
    {
        return _uuid;
    }

}
