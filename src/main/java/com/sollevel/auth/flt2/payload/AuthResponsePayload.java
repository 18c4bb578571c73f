/*
 * State-machine payload carrying a single integer error code, fixed at construction and read
 * through getErrorCode.
 */
package com.sollevel.auth.flt2.payload;

import com.sollevel.statemachine.OMPayload;

public class AuthResponsePayload extends OMPayload
{
    private final int mErrorCode;
    
    public AuthResponsePayload(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
}
