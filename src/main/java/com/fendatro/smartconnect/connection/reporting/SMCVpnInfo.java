package com.fendatro.smartconnect.connection.reporting;

/**
 * Class to store the VPN server instance details.
 */
public class SMCVpnInfo {
	
	/**
	 * Records whether this application or something outside it started the VPN connection, so
	 * reports can tell the two apart.
	 */
	public enum SMCVpnSource {
		APP, /*VPN Connection initiated from SmartConnect*/
		OTHER /*VPN Connection initiated from outside the SmartConnect*/
	}

	private String mVpnName;
	private String mHost;
	private SMCVpnSource mVpnSource;
	/* the Corporate VPN Session provider. Ex: Cisco, Juniper, Open VPN etc */
	private String mProvider; 

	/**
	 * @param inVpnName
	 *            The VPN name.
	 * @param inHost
	 *            the server address to connect.
	 * @param inSource
	 *            see {@link SMCVpnInfo.SMCVpnSource}
	 * @param inProvider
	 *            the VPN session provider.
	 */
	public SMCVpnInfo(String inVpnName, String inHost, SMCVpnSource inSource, String inProvider) {
		// Values are stored as given with no null or format checks, and the class has no setters,
		// so an instance never changes after construction.
		this.mVpnName = inVpnName;
		this.mHost = inHost;
		this.mVpnSource = inSource;
		this.mProvider = inProvider;
	}
	
	public String getHost() {
		return mHost;
	}
	
	public String getVpnName() {
		return mVpnName;
	}

	public String getProvider() {
		return mProvider;
	}
	
	public SMCVpnSource getVpnSource() {
		return mVpnSource;
	}
}
