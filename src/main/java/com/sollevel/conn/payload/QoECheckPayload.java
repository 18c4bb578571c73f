/*
 * Carries the inputs for a quality-of-experience check on a WiFi network: an integer connection
 * status code, the authentication method and the reason the connection succeeded, all fixed at
 * construction.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Payload for a QoE check, carrying the connection status code, the authentication method
 * and the reason the connection succeeded.
 */
public class QoECheckPayload extends ConnectivityPayload {

	protected final int mConnectionStatusCode;
	protected final EnumAuthenticationMethod mAuthMethod;
	/**
	 * Protected, so subclasses and classes in this package read it directly.
	 */
	protected final EnumConnectSuccessReason mConnectSuccessReason;
	public QoECheckPayload(int connectionStatusCode, EnumConnectionMode connectionMode, EnumAuthenticationMethod authMethod, WiFiNetwork network, EnumConnectSuccessReason connectSuccessReason) {
		super(connectionMode, network);
		mConnectionStatusCode = connectionStatusCode;
		mAuthMethod = authMethod;
		mConnectSuccessReason = connectSuccessReason;
	}
	
	/**
	 * Returns the raw status code passed to the constructor, with no mapping applied.
	 */
	public int getConnectionStatus() {
		return mConnectionStatusCode;
	}
	
	public EnumAuthenticationMethod getAuthMethod() {
		return mAuthMethod;
	}
}
