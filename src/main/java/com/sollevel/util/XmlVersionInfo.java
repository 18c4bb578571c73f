/*
 * Immutable holder whose getString joins id, delimiter and version in that order, e.g. "cfg", ":"
 * and "2" give "cfg:2".
 */
package com.sollevel.util;

/**
 * @exclude
 */
public class XmlVersionInfo
{
    final private String mId;
    final private String mDelimiter;
    final private String mVersion;
    
    public XmlVersionInfo(String id, String delimiter, String version) 
    {
        mId = id;
        mDelimiter = delimiter;
        mVersion = version;
    }
    
    public String getString()
    {
        return mId + mDelimiter + mVersion;
    }
}
