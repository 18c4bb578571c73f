package com.sollevel.osplugin.location.geofence;

/**
 * Class that represents a WiFi Access Point that can occur inside a geofence.
 * 
 * 
 */
public class WiFiPoiItem
{

	private String mSsid;
	private boolean mSecure;
	private int mFailedAttempts;
	private int mWeight;

	public WiFiPoiItem()
	{
		mWeight = 0;
		mFailedAttempts = 0;
	}

	public WiFiPoiItem(String ssid, boolean secure, int weight)
	{
		mWeight = 0;
		mFailedAttempts = 0;
		mSsid = ssid;
		mSecure = secure;
		mWeight = weight;
	}

	@Override
	public boolean equals(Object o)
	{
		// For now, SSID based comparison.
		return this.hashCode() == ((WiFiPoiItem) o).hashCode();
	}

	@Override
	public int hashCode()
	{
		// SSID is a string, defer to default string hash algorithm
		return mSsid.hashCode();
	}

	@Override
	public String toString()
	{
		return String.format("%s, %s, %s", mSsid, mSecure, mWeight);
	}

	public int getFailedAttempts()
	{
		return mFailedAttempts;
	}

	public String getSsid()
	{
		return mSsid;
	}

	public void setSsid(String ssid)
	{
		this.mSsid = ssid;
	}

	public int getWeight()
	{
		return mWeight;
	}

	public void incrementAttempts()
	{
		this.mFailedAttempts++;
	}

	public void incrementWeight(int amount)
	{
		// No overflow check is done. Repeated inserts add the incoming weight each time, for
		// example 5 + 5 = 10.
		this.mWeight += amount;
	}

	public boolean isSecure()
	{
		return mSecure;
	}

	public void setSecure(boolean secure)
	{
		this.mSecure = secure;
	}

}
