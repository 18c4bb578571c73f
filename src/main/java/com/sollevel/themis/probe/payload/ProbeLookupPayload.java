/*
 * Payload that adds one AmIOn HTTP response to the network and authentication method kept by
 * ProbePayload. Unlike ProbeLoginPayload, its constructor takes the response first.
 */
package com.sollevel.themis.probe.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.net.http.HttpResponse;

public class ProbeLookupPayload extends ProbePayload
{
    private final HttpResponse mAmIOnResponse;

    public ProbeLookupPayload(HttpResponse amIOnResponse, WiFiNetwork network, EnumAuthenticationMethod authMethod)
    {
        super(network, authMethod);
        mAmIOnResponse = amIOnResponse;
    }

    public HttpResponse getAmIOnResponse()
    {
        return mAmIOnResponse;
    }
}
