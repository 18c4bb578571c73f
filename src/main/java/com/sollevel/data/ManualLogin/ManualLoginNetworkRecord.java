package com.sollevel.data.ManualLogin;

/**
 * The Manual Login network record which contains the manual login network information.
 */
public class ManualLoginNetworkRecord extends ManualLoginNetwork 
{
	/**
	 * Zero until updateAccessTime is first called. Afterwards it holds the time of the last access
	 * in epoch milliseconds.
	 */
	protected long mLastAccessTime;

	public ManualLoginNetworkRecord(String ssid, String mac) 
	{
		super(ssid, mac);
	}

	public void updateAccessTime() 
	{
		mLastAccessTime = System.currentTimeMillis();
	}

	public long getLastAccessTime() 
	{
		return mLastAccessTime;
	}
}
