/*
 * Payload gathering what captcha validation needs: the session id and originating server fixed at
 * construction, then request and validation APIs, credentials, TLS protocols and a session
 * identifier filled in through setters. Every non-final field stays null until its setter runs, so
 * readers must handle null when a setter was skipped.
 */
package com.sollevel.auth.flt2.payload;

import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.statemachine.OMPayload;

public class CaptchaValidationPayload extends OMPayload
{
    private AuthService.Api mCaptchaRequestApi;
    private AuthService.Api mCaptchaValidationApi;
    private final String mJSessionId;
    private final String mOriginatingServer;
    private String mPassword;
    private String mUsername;
    private String[] mTlsProtocols;
    private String mIpassSessionId;

    public CaptchaValidationPayload(String jSessionId, String originatingServer)
    {
        mJSessionId = jSessionId;
        mOriginatingServer = originatingServer;
    }

    public AuthService.Api getCaptchaRequestApi()
    {
        return mCaptchaRequestApi;
    }
    public AuthService.Api getCaptchaValidationApi()
    {
        return mCaptchaValidationApi;
    }

    public String getJSessionId()
    {
        return mJSessionId;
    }

    public String getOriginatingServer()
    {
        return mOriginatingServer;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }

    public String getUsername()
    {
        return mUsername;
    }
    
    /**
     * Sets both APIs in one call, so neither is replaced without the other.
     */
    public void setCaptchaValidationParams(AuthService.Api captchaRequestApi, AuthService.Api captchaValidationApi)
    {
        mCaptchaRequestApi = captchaRequestApi;
        mCaptchaValidationApi = captchaValidationApi;
    }

    /**
     * Stores username and password as a pair; setPassword can later replace the password alone,
     * but the username has no setter of its own.
     */
    public void setCreds(String username, String password)
    {
        mUsername = username;
        mPassword = password;
    }

    public String[] getTlsProtocols()
    {
        return mTlsProtocols;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through
     * getTlsProtocols.
     */
    public void setTlsProtocols(String[] tlsProtocols)
    {
        mTlsProtocols = tlsProtocols;
    }

    public void setIpassSessionId(String ipassSessionId)
    {
        mIpassSessionId = ipassSessionId;
    }

    public String getIpassSessionId()
    {
        return mIpassSessionId;
    }
}
