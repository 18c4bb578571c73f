/*
 * Payload for the login step. It adds the AmIOn HTTP response and AmIOn result to the network and
 * authentication method kept by ProbePayload, and every field is set once in the constructor.
 */
package com.sollevel.themis.probe.payload;

import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.net.http.HttpResponse;

public class ProbeLoginPayload extends ProbePayload
{
    private final HttpResponse mHttpResponse;
    private final AmIOnResult mAmIOnResult;

    public ProbeLoginPayload(WiFiNetwork network, EnumAuthenticationMethod authMethod, HttpResponse httpResponse, AmIOnResult amIOnResult)
    {
        super(network, authMethod);
        mHttpResponse = httpResponse;
        mAmIOnResult = amIOnResult;
    }

    /**
     * Returns mHttpResponse under the AmIOn name, matching the response argument of
     * StartLoginEvent.
     */
    public HttpResponse getAmIOnResponse()
    {
        return mHttpResponse;
    }

    /**
     * @return the mAmIOnResult
     */
    public AmIOnResult getAmIOnResult()
    {
        return mAmIOnResult;
    }
}
