package com.sollevel.sqm;

import com.sollevel.util.StringUtil;

import java.util.Hashtable;

/**
 * OM-SDK implementation for SQM record
 */

public class SQMHashtable extends Hashtable<String, String>
{

    public SQMRecord.SQM_ERR_CODE setAttribute(String key, String value)
    {
        // Null or empty keys are rejected; a null value is stored as an empty string, because
        // Hashtable does not accept null values.
        if(key == null || key.length() == 0)
            return SQMRecord.SQM_ERR_CODE.ERR_FAIL_INVALID_INPUT_PARAMS;
        if(value == null)
            value = "";
        super.put(key, value);
        return SQMRecord.SQM_ERR_CODE.ERR_SUCCESS;
    }

    /**
     * The XML cannot have special characters in it, escape if any and return the value
     */
    public String getAttribute(String key)
    {
        // Missing keys come back as an empty string, never null.
        return StringUtil.XmlEscape(getRawAttribute(key));
    }
    
    public String getRawAttribute(String key){
        String value = super.get(key);
        if(value == null)
            value = "";
        return value;
    }

}
