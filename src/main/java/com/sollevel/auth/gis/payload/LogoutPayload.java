/*
 * Immutable holder for a logout URL and a TLS protocol array, both set once by the constructor;
 * the getter returns the array reference itself, not a copy.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.OMPayload;

public class LogoutPayload extends OMPayload
{

    private final String mLogoutURL;
    private final String[] mTlsProcols;

    public LogoutPayload(final String logoutUrl, final String[] tlsprotocols)
    {
        mLogoutURL = logoutUrl;
        mTlsProcols = tlsprotocols;
    }

    /**
     * @return the mLogoutURL
     */
    public String getLogoutUrl()
    {
        return mLogoutURL;
    }

    /**
     * @return the mTlsProcols
     */
    public String[] getTLSProtocols()
    {
        return mTlsProcols;
    }

}
