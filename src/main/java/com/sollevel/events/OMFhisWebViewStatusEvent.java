package com.sollevel.events;

/*
*
* This event is used to notify the FHIS WebView Status
*/

public class OMFhisWebViewStatusEvent extends OMEvent
{
    /**
     * The error code is passed through unchanged; this class gives it no meaning.
     */
    private int mErrorCode;

    public OMFhisWebViewStatusEvent(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
    
}
