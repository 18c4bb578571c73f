package com.sollevel.auth.gis;

import com.sollevel.auth.IAuthenticator;

/**
 *  Extends IAuthenticator by exposing methods specific to the
 *  cisco-gis authenticator.
 *
 */
public interface IGisAuthenticator extends IAuthenticator
{
    /**
     * The login URL which was used in the last authentication attempt.
     * @return login URL
     */
    public String getLoginUrl();


    
    /**
     * Return the URL (passed back by the server
     * in the lookup response) to be used to log off from 
     * the service provide.
     * @return the logoff URL specified in the lookup response
     */
    public String getLogOffURL();
}
