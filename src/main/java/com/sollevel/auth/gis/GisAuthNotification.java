package com.sollevel.auth.gis;

import com.sollevel.auth.AuthNotification;

/**
 * IAuthenticator's notification class to ConMgr
 */
public class GisAuthNotification extends AuthNotification
{
    public final static int GIS_CONNECTION_SUCCESS = 17050;

    /** The user has logged off correctly. */
    public final static int GIS_LOGOFF_SUCCESS     = 150;

    /** The Identity Manager has disabled the server. */
    public final static int GIS_SERVER_DISABLED = 17105;

    /** Could be due to automapped q/q+, no response from server, etc... */
    public final static int GIS_LOGIN_FAILED = 17100;

    /** Authentication process has been aborted. */
    public final static int GIS_AUTHENICATION_TIMEOUT = 17102;

    /** Command link not supported by this NAP. */
    public final static int GIS_LOCATION_NOT_GIS_CAPABLE = 17103;

    /** Login is currently not allowed as we are already logged in.
     * In response to a recovery login attempt.  */
    public final static int GIS_ALREADY_LOGGED_IN = 14407;

    /** When client forcing Secure Connect login prep. */
    public final static int GIS_INSECURE_LOGIN = 17503;

    /** Error occurred during authentication. */
    public final static int GIS_ACA_LOGIN_FAILED = 17505;


    public final static int GIS_CAPTCHA_FAILED_MAX_RETRIES = 20003;

    /** 
     * Helper for determining if an error code represents
     * an IAuthenticator failure or an acceptable "success" condition.
     * @param errorCode the notification errorCode
     */
    public static boolean isFailure(int errorCode)
    {
        // Only connection success and already-logged-in count as non-failures; every other code,
        // including GIS_LOGOFF_SUCCESS (150), counts as a failure.
        return ((errorCode != GIS_CONNECTION_SUCCESS) &&
                (errorCode != GIS_ALREADY_LOGGED_IN));
    }

    public GisAuthNotification(int errorCode)
    {
        super(errorCode);
    }

    private String mRedirectionUrl;

    /**
     * Sets the URL to which post authentication redirection is to be made
     * @param redirectionUrl - post authentication redirection url
     */
    public void setRedirectionUrl(String redirectionUrl)
    {
        mRedirectionUrl = redirectionUrl;
    }
    /**
     * Gets the URL to which post authentication redirection is to be made
     * @return post authentcation redirection url
     */
    public String getRedirectionUrl()
    {
        return mRedirectionUrl;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing notification.
     */
    private class NaiParams
    {
        final String NAIString;
        final String Password;

        NaiParams(String naiString, String passwd)
        {
            NAIString = naiString;
            Password = passwd;
        }
    }

    private NaiParams mNaiParams = null;

    /**
     * We have authentication errors, keep the NAI and Password in
     * the notification so that if connection manager is to handle
     * error and retry, it will have the NAI and Password available
     * @param naiString the NAI
     * @param passwd the password
     */
    public void setCreds(String naiString, String passwd)
    {
        // First call wins: later calls are ignored once credentials are stored, even with
        // different values.
        if (mNaiParams == null)
        {
            mNaiParams = new NaiParams(naiString, passwd);
        }
    }

    /**
     * @return the NAI string
     */
    public String getNAIString()
    {
        // Both getters return null until setCreds has been called.
        if (mNaiParams != null)
            return mNaiParams.NAIString;
        return null;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        if (mNaiParams != null)
            return mNaiParams.Password;
        return null;
    }

    private boolean mPerformPostAuthAmIOn = false;

    /**
     * @return whether performs post auth
     */
    public boolean isPerformPostAuthAmIOn()
    {
        return mPerformPostAuthAmIOn;
    }

    /**
     * @param performPostAuthIfFailure on failure also perform Post Authentication am-i-on check
     */
    public void setPerformPostAuthAmIOn(boolean performPostAuthIfFailure)
    {
        mPerformPostAuthAmIOn = performPostAuthIfFailure;
    }
}
