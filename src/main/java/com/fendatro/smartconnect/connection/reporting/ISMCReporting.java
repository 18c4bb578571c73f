package com.fendatro.smartconnect.connection.reporting;

/**
 * The session calls are expected in order: reportVPNSessionStart first, then updateVPNSessionData
 * once per report threshold interval, and reportVPNSessionEnd last. The update and end calls take
 * running totals for the whole session, not deltas since the previous call. reportWiFiIP stands
 * apart from the VPN session sequence.
 */
public interface ISMCReporting {

	/**
	 * Call this function once authentication process begins in Start Connection
	 * process.
	 * <p>
	 * This function starts the session timer. <br>
	 * Also Sends VPN session start event. <br>
	 * 
	 * @param inVpnInfo
	 *            The reporter will associate this reporting with the passed VPN
	 *            instance details.
	 * @param isVpnConnected
	 *            Say whether the VPN connection state is connected or not.
	 * @param vpnIp
	 *            IP address of the VPN interface.
	 */
	void reportVPNSessionStart(SMCVpnInfo inVpnInfo, boolean isVpnConnected, String vpnIp);
	
	/**
	 * Call this function when the VPN session terminates.
	 * <p>
	 * Also Sends VPN session end event with final data collected during the
	 * VPN session.
	 * 
	 * @param totalDwnloadRate
	 *            total download size for the current VPN session
	 * @param totalUploadRate
	 *            total upload size for the current VPN session
	 * @param inElapsedTime
	 *            total VPN session time
	 */
	void reportVPNSessionEnd(double totalDwnloadRate, double totalUploadRate, double inElapsedTime);
	
	/**
	 * Call this function to update the VPN data parameters.
	 * <p>
	 * Sends VPN session update event with data collected so far during the
	 * VPN session. And it is expected to call this function every report
	 * threshold interval.  
	 * 
	 * @param totalDwnloadRate
	 *            total download size for the current VPN session
	 * @param totalUploadRate
	 *            total upload size for the current VPN session
	 * @param inElapsedTime
	 *            total VPN session time
	 */
	void updateVPNSessionData(double totalDwnloadRate, double totalUploadRate, double inElapsedTime);
	
	/**
	 * Call this function to report if IP address is obtained or not. <br>
	 * Sends IPAcquired or IPAllocationFailed event.
	 * 
	 * @param isAcquired
	 *            If true then the acquired IP address is assumed a valid IP
	 *            address, else IP address is not a routable IP address.
	 */
	void reportWiFiIP(boolean isAcquired);
}
