/*
 * Immutable payload describing a successful Wi-Fi connection. It adds a status code,
 * authentication method, success reason and an optional extra object to the connection mode and
 * network that ConnectivityPayload holds. Every field is final and set once in the constructor.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;

public class WifiConnectedPayload extends ConnectivityPayload
{
    protected final int mConnectionStatusCode;
    protected final EnumAuthenticationMethod mAuthMethod;
    protected final EnumConnectSuccessReason mConnectSuccessReason;
    private final Object mExtra;

    /**
     * The mode and network go to the base payload. The other four arguments are stored as given,
     * and extra may be any object or null.
     */
    public WifiConnectedPayload(int iConnectionStatusCode, EnumConnectionMode connectionMode,
                                EnumAuthenticationMethod authMethod, WiFiNetwork wifiNetwork,
                                EnumConnectSuccessReason connectSuccessReason, Object extra)
    {
        super(connectionMode, wifiNetwork);
        mConnectionStatusCode = iConnectionStatusCode;
        mAuthMethod = authMethod;
        mConnectSuccessReason = connectSuccessReason;
        mExtra = extra;
    }

    public int getConnectionStatusCode()
    {
        return mConnectionStatusCode;
    }

    public EnumConnectSuccessReason getConnectSuccessReason()
    {
        return mConnectSuccessReason;
    }

    public Object getExtra()
    {
        return mExtra;
    }

}
