/*
 * Each constructor fills exactly one of the start URL or the HTTP response and leaves the other
 * null; both constructors also record the amIOnResp string, the TLS protocol array and the
 * secure-login flag.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.OMPayload;

/**
 * 
 * LookupPayload will be used to store the lookup start URL or an already received HTTP response
 * 
 */
public class LookupPayload extends OMPayload
{

    private String mStartUrl;
    private HttpResponse mHttpResponseData;
    private final String mAmIOnResp;
    /**
     * Array kept by reference as passed in.
     */
    private String[] mTlsProtocols;
    private final boolean mAllowedInSecureLogin;

    public LookupPayload(String startUrl, String amIOnResp, String[] tlsProtocols, boolean allowedInSecureLogin)
    {
        mStartUrl = startUrl;
        mAmIOnResp = amIOnResp;
        mTlsProtocols = tlsProtocols;
        mAllowedInSecureLogin = allowedInSecureLogin;
    }

    public LookupPayload(HttpResponse httpResponseData, String amIOnResp, String[] tlsProtocols, boolean allowedInSecureLogin)
    {
        mHttpResponseData = httpResponseData;
        mAmIOnResp = amIOnResp;
        mTlsProtocols = tlsProtocols;
        mAllowedInSecureLogin = allowedInSecureLogin;
    }

    public String getStartUrl()
    {
        return mStartUrl;
    }
    
    /**
     * Returns null for a payload built from a start URL; likewise getStartUrl returns null for one
     * built from a response.
     */
    public HttpResponse getHttpResonseData()
    {
        return mHttpResponseData;
    }

    public String getAmIOnresponse()
    {
        return mAmIOnResp;
    }

    public String[] getTLSProtocols()
    {
        return mTlsProtocols;
    }

    public boolean getAllowedInSecureLogin()
    {
        return mAllowedInSecureLogin;
    }
}
