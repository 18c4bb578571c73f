/*
 * Event named "LookupEvt" whose two constructors differ only in the starting point they give
 * LookupPayload, so handlers must check which of the start URL or the response is non-null.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.LookupPayload;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachineEvent;

public class LookupEvt extends StateMachineEvent
{
    // Lookup starting from a configured start URL
    public LookupEvt(String loginStartUrl, String amIOnResponse, String[] TlsProtocols, boolean allowFullStack)
    {
        super("LookupEvt");
        // The allowFullStack argument is stored as the payload's allowedInSecureLogin value.
        mPayload = new LookupPayload(loginStartUrl, amIOnResponse, TlsProtocols, allowFullStack);
    }

    // Lookup starting from an already received HTTP response
    public LookupEvt(HttpResponse resp, String amIOnResponse, String[] TlsProtocols, boolean allowFullStack)
    {
        super("LookupEvt");
        mPayload = new LookupPayload(resp, amIOnResponse, TlsProtocols, allowFullStack);
    }

}
