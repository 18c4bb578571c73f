package com.sollevel.auth.flt2;

import com.sollevel.auth.AuthNotification;

/**
 * Carries an auth result code to the connection manager, plus an optional redirection URL and a
 * flag asking for an amIOn check after authentication.
 */
public class FLT2AuthNotification extends AuthNotification
{
    /**
     * Error codes specific to this authenticator, next to the codes passed through from lookup and
     * auth events.
     */
    public static final int INVALID_SESSION_ID = 26011;
    public static final int CAPTCHA_FAILED = 26012;

    private String mRedirectionUrl;

    // By default, no post-auth amIOn will be performed
    // In some cases, a post-auth amIOn might be needed.
    // In such cases set 'performPostAuthAmIOn' to 'true'
    private boolean mPerformPostAuthAmIOn = false;

    FLT2AuthNotification(int errorCode)
    {
        super(errorCode);
    }

    public String getRedirectionUrl()
    {
        return mRedirectionUrl;
    }

    /**
     * Package-private so only this package's authenticator attaches the redirection URL, on auth
     * success.
     */
    void setRedirectionUrl(String url)
    {
        this.mRedirectionUrl = url;
    }

    public boolean performPostAuthAmIOn()
    {
        return mPerformPostAuthAmIOn;
    }

    public void performPostAuthAmIOn(boolean performPostAuthAmIOn)
    {
        this.mPerformPostAuthAmIOn = performPostAuthAmIOn;
    }
}
