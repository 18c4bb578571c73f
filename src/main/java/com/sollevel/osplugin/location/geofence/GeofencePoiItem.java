/*
 * Holds one geofence's id and coordinates along with the WiFi access points seen inside it. The id
 * and coordinates are fixed at construction, while the WiFi list, LRU timestamp and NOE count can
 * change afterwards.
 */
package com.sollevel.osplugin.location.geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a geofence and the WiFi Access Points that can occur inside it. 
 * 
 *
 */
class GeofencePoiItem
{

	/**
	 * Starts empty and is never replaced; both add overloads append to it and keep duplicates.
	 */
	private List<WiFiPoiItem> mWiFiPoiItems = new ArrayList<WiFiPoiItem>();
	private final String mId;
	private final double mLatitude;
	private final double mLongitude;
	/**
	 * Both stay 0 until their setters are called, since the constructor leaves them unset.
	 */
	private long mLruTimestamp;
	private int mNoeValue;

	public GeofencePoiItem(String id, double latitude, double longitude)
	{
		mId = id;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	// Add a list of PoIs to existing list
	public void addWifiPoiItem(List<WiFiPoiItem> poiItems)
	{
		mWiFiPoiItems.addAll(poiItems);
	}

	public void addWifiPoiItem(WiFiPoiItem poiItem)
	{
		mWiFiPoiItems.add(poiItem);
	}

	public String getId()
	{
		return mId;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public long getLruTimestamp()
	{
		return mLruTimestamp;
	}

	public void setLruTimestamp(long mLruTimestamp)
	{
		this.mLruTimestamp = mLruTimestamp;
	}

	public int getNoeValue()
	{
		return mNoeValue;
	}

	public void setNoeValue(int noeValue)
	{
		this.mNoeValue = noeValue;
	}

	public List<WiFiPoiItem> getWiFiPoiItems()
	{
		// Returns the live list rather than a copy, so a caller's changes show up in this item.
		return mWiFiPoiItems;
	}
}
