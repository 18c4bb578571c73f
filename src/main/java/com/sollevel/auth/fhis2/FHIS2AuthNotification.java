package com.sollevel.auth.fhis2;

import com.sollevel.auth.AuthNotification;

/**
 * Result of an FHIS2 login, carrying its SQM error code as the response code.
 */
public class FHIS2AuthNotification extends AuthNotification
{
    /**
     * The SQM error code is passed through unchanged as the response code.
     */
    public FHIS2AuthNotification(int errorCode)
    {
        super(errorCode);
    }
}
