/*
 * Payload holding an error code, which is -1 (DEFAULT_ERROR_CODE) when built without one;
 * getmErrorCode returns it unchanged.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.statemachine.OMPayload;

public class TestAmIOnReqPayload extends OMPayload
{
    public static final int DEFAULT_ERROR_CODE = -1;

    private int mErrorCode;

    public TestAmIOnReqPayload()
    {
        mErrorCode = DEFAULT_ERROR_CODE;
    }

    public TestAmIOnReqPayload(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public int getmErrorCode()
    {
        return mErrorCode;
    }
}
