/*
 * Holds, in final fields set once, a visible Wi-Fi network, the authentication method derived from
 * its THEMIS probe-auth entry, and the matching AP response. ThemisProbeManager builds one per
 * network it sends to the connection manager in a StartThemisProbeEvent.
 */
package com.sollevel.themis.probe;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.themis.ThemisAPResponse;

public class ThemisProbeObject
{
    private final EnumAuthenticationMethod mAuthenticationMethod;
    private final WiFiNetwork mWiFiNetwork;
    private final ThemisAPResponse mThemisAPResponse;

    public ThemisProbeObject(WiFiNetwork wiFiNetwork, EnumAuthenticationMethod authenticationMethod,
                             ThemisAPResponse themisAPResponse)
    {
        mAuthenticationMethod = authenticationMethod;
        mWiFiNetwork = wiFiNetwork;
        mThemisAPResponse = themisAPResponse;
    }

    public EnumAuthenticationMethod getAuthMethod()
    {
        return mAuthenticationMethod;
    }

    public WiFiNetwork getWiFiNetwork()
    {
        return mWiFiNetwork;
    }

    public ThemisAPResponse getThemisAPResponse()
    {
        return  mThemisAPResponse;
    }
}
