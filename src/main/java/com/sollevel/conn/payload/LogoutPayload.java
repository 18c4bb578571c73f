/*
 * Asks for a logout from a WiFi network in a connection mode, carrying the authentication method,
 * which is fixed at construction.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Payload to contain the authentication method used when logging out.
 */
public class LogoutPayload extends ConnectivityPayload {

	protected final EnumAuthenticationMethod mAuthMethod;
	
	public LogoutPayload(EnumAuthenticationMethod authMethod, EnumConnectionMode connectionMode, WiFiNetwork network) {
		super(connectionMode, network);
		mAuthMethod = authMethod;
	}
	
	public EnumAuthenticationMethod getAuthenticationMethod() {
		return mAuthMethod;
	}
}
