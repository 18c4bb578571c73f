/*
 * Reports that a WiFi network gave the client an IP address, carrying the address as a string
 * together with the DHCP details.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Message payload for when the IP Address is acquired
 */
public class IPAcquiredPayload extends ConnectivityPayload {

	private final String mClientIP;
	private final OMDhcpInfo mDhcpInfo;
	
	/**
	 * Stores both values exactly as passed; neither is checked for null.
	 */
	public IPAcquiredPayload(EnumConnectionMode connectionMode, WiFiNetwork network, String clientIP, OMDhcpInfo dhcpInfo) {
		super(connectionMode, network);
		mClientIP = clientIP;
		mDhcpInfo = dhcpInfo;
	}
	
	public String getClientIP() {
		return mClientIP;
	}
	
	public OMDhcpInfo getDhcp() {
		return mDhcpInfo;
	}

}
