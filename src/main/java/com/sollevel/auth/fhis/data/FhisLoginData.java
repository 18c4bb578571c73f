package com.sollevel.auth.fhis.data;

/**
 * Class for storing FhisLoginData
 * 
 *
 */
public final class FhisLoginData
{
	private String mSsid;
	private String mBssid;

	
    /**
     * Gets the ssid of the current network
     * @return ssid
     */
    public String getSsid() 
    {
		return mSsid;
	}


    /**
     * Sets the ssid of the current network
     * @param ssid
     */
    public void setSsid(String ssid) 
    {
		this.mSsid = ssid;
	}


    /**
     * Gets the BSSID of the current network's access point
     * @return BSSID
     */
    public String getBssid() 
    {
		return mBssid;
	}


    /**
     * Sets the BSSID of the current network's access point
     * @param bssid
     */
    public void setBssid(String bssid) 
    {
		this.mBssid = bssid;
	}
    
    /**
     * Constructs an new FhisLoginData object
     */
    public FhisLoginData()
    {
		super();
	}

}
