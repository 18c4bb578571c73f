/*
 * Account event that carries the AccountChangeParams passed to the constructor;
 * getAccountChangeParams returns that same reference.
 */
package com.sollevel.events;

import com.sollevel.data.AccountChangeParams;

public class OMAccountChangeEvent extends OMAccountEvent
{
    private AccountChangeParams mAccountChangeParams;
    public OMAccountChangeEvent(AccountChangeParams acp)
    {
        mAccountChangeParams = acp;
    }
    
    public AccountChangeParams getAccountChangeParams()
    {
        return mAccountChangeParams;
    }
}
