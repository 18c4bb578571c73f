/*
 * Login request data for the authenticate event: server, login URL, abort URL and secure-login
 * permission are fixed at construction, while credentials and the retry flag are set afterwards.
 * The TLS protocol array is kept by reference, so later changes to the caller's array show through
 * getTLSProtocols.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.OMPayload;

public class LoginPayload extends OMPayload
{

    private final String mOriginatingServer;
    private final String mLoginURL;
    private final String mAbortURL;
    /**
     * Username and password stay null, and the dynamic-password flag false, until setUserCreds is
     * called.
     */
    private String mUsername;
    private String mPassword;
    private boolean mHasDynamicPwd;
    private String[] mTLSProtocols;
    private boolean mAuthRetryEnabled;
    private final boolean mAllowedInSecureLogin;

    public LoginPayload(String originatingServer, String loginURL, String abortURL, String[] TLSProtocols, boolean allowedInSecureLogin)
    {
        mOriginatingServer = originatingServer;
        mLoginURL = loginURL;
        mAbortURL = abortURL;
        mTLSProtocols = TLSProtocols;
        mAllowedInSecureLogin = allowedInSecureLogin;
    }

    public String getOriginatingServer()
    {
        return mOriginatingServer;
    }

    public String getLoginURL()
    {
        return mLoginURL;
    }

    public String getAbortURL()
    {
        return mAbortURL;
    }

    /**
     * Writes all three credential fields together, so a second call fully replaces the first.
     */
    public void setUserCreds(String user, String pwd, boolean isDynPwd)
    {
        mUsername = user;
        mPassword = pwd;
        mHasDynamicPwd = isDynPwd;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public String[] getTLSProtocols()
    {
        return mTLSProtocols;
    }

    public void setAuthRetry(boolean authRetry)
    {
        mAuthRetryEnabled = authRetry;
    }

    public boolean getAuthRetry()
    {
        return mAuthRetryEnabled;
    }

    public boolean hasDynPassword()
    {
        return mHasDynamicPwd;
    }

    public boolean getAllowedInSecureLogin()
    {
        return mAllowedInSecureLogin;
    }

}
