package com.sollevel.auth.prp;

import com.sollevel.auth.AuthNotification;

/**
 * Result of a PRP1 login, carrying its error code as the response code.
 */
public class PRPAuthNotification extends AuthNotification
{
    /**
     * The error code is passed through unchanged as the response code.
     */
    public PRPAuthNotification(int errorCode)
    {
        super(errorCode);
    }
}
