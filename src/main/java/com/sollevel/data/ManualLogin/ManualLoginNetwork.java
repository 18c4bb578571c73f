package com.sollevel.data.ManualLogin;

/*
 * Definition of a Manual Login network.
 */
public class ManualLoginNetwork 
{
	// SSID of a manually logged in Networks
	private String mSsid;		
	// BSSID of a manually logged in Networks
	private String mMac;

	/**
	 * Either value may be null. A record built from a wildcard row in the database carries "any"
	 * as its MAC.
	 */
	public ManualLoginNetwork(String ssid, String mac) {
		mSsid = ssid;
		mMac = mac;
	}

	public void setSsid(String ssid) {
		mSsid = ssid;
	}

	public String getSsid() {
		return mSsid;
	}

	public void setMac(String mac) {
		mMac = mac;
	}

	public String getMac() {
		return mMac;
	}

}
