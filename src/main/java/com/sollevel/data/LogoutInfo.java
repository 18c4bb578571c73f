package com.sollevel.data;

/**
 * Container class for holding Logout info required to log off from the captive
 * portal when MDS disconnects from OM server and reconnects to the captive portal.
 * <p> This contains the SSID where the user logged into the captive portal
 * and the portal specific log off URL.
 *
 */

public class LogoutInfo {

	private String mSSID;
	private String mLogOffUrl;
	
	/**
	 * Default Constructor 
	 */
	public LogoutInfo() {
		this(null, null);
	}
	
	/**
	 * Constructor to initialize the SSID and Log off URL
	 * @param ssid the SSID where user logged into the captive portal
	 * @param logOffUrl portal specific logoff URL
	 */
	public LogoutInfo(String ssid, String logOffUrl) {
		// Either value may be null. The default constructor sets both to null.
		mSSID = ssid;
		mLogOffUrl = logOffUrl;
	}
	
	/**
	 * Get the SSID for this Logout object
	 * @return SSID
	 */
	public String getSSID() {
		return mSSID;
	}
	
	/**
	 * Get the Logout URL for this Logout object
	 * @return Logout URL
	 */
	public String getLogoutURL() {
		return mLogOffUrl;
	}

	@Override
	public String toString() {
		// Null fields are printed as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append("SSID : ").append(mSSID).append(" LogoutURL : ").append(mLogOffUrl);
		return sb.toString();
	}
}
