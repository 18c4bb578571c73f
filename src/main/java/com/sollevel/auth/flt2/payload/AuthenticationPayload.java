/*
 * Payload holding the URL to post to next, fixed at construction, plus a user agent and a
 * dynamic-password flag that callers may set afterwards.
 */
package com.sollevel.auth.flt2.payload;

import com.sollevel.statemachine.OMPayload;

public class AuthenticationPayload extends OMPayload
{
    private final String mNextUrl;
    /**
     * Stays null until setUserAgent is called; AuthenticationState passes it straight to
     * postHttpRequest.
     */
    private String mUserAgent;
    /**
     * False until set.
     */
    private boolean mHasDynPassword;
    
    public AuthenticationPayload(String nextUrl)
    {
        mNextUrl = nextUrl;
    }
    
    public String getNextUrl()
    {
        return mNextUrl;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }

    public boolean hasDynPassword()
    {
        return mHasDynPassword;
    }

    public void setHasDynPassword(boolean hasDynPassword)
    {
        mHasDynPassword = hasDynPassword;
    }
}
