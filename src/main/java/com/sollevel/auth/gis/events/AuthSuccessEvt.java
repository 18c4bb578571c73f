package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * This holds the information about the response code and the redirection URL of the Auth
 * success
 */
public class AuthSuccessEvt extends StateMachineEvent
{
    private String mLogoutUrl = "";
    private int mConnectCode = 0;
    private String mRedirectionUrl = "";

    /**
     * Arguments are stored as given, so a null URL passed here is returned unchanged by the
     * getters.
     */
    public AuthSuccessEvt(String logoutUrl, int connectCode, String redirectionUrl)
    {
        super("AuthSuccessEvt");
        mLogoutUrl = logoutUrl;
        mConnectCode = connectCode;
        mRedirectionUrl = redirectionUrl;
    }

    /**
     * Returns the logout URL supplied at construction; the getter name differs from the field
     * name.
     */
    public String getLogoffURL()
    {
        return mLogoutUrl;
    }

    public int getResponseCode()
    {
        return mConnectCode;
    }

    public String getRedirectionURL()
    {
        return mRedirectionUrl;
    }

}
