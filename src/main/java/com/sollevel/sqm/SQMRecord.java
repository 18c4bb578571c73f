/*
 * Contract for an SQM record: string attributes, a record type and subtype, storage file names,
 * whether writes append, and the formatted text that is stored.
 */
package com.sollevel.sqm;

import android.content.Context;

public interface SQMRecord
{
    public enum SQM_ERR_CODE{ERR_SUCCESS, ERR_FAIL,
        ERR_FAIL_DATA_COLLECTOR_NOT_INITIALIZED, ERR_FAIL_INVALID_INPUT_PARAMS,
        ERR_FAIL_MANDATORY_PARAMS_NOT_AVAILABLE};

    public boolean containsAttribute(String key);

    public String getAtrributeValue(String key);

    public SQM_ERR_CODE setAttribute(String key, String value);

    public String getRecType();

    public void setRecType(String recType);

    public String getSubRecType();

    public void setSubRecType(String subRecType);

    public String getSQMLogFileName(Context context);

    public String getFileName(Context context);

    public boolean appendFile();

    public String getFormattedRecord(Context context);
}
