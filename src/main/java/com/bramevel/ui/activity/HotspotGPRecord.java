package com.bramevel.ui.activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The POJO class for information related to a hotspot from Google Places via Google Places APIs.
 * [--------------BASIC--------------]
 * ----OPENING_HOURS
 *     open_now (boolean)
 * ----PHOTOS
 *     photo_reference (string)
 *     html_attributions (string)
 * [---------CONTACT DETAIL----------]
 * formatted_address (string)
 * formatted_phone_number (string)
 * website (string)
 * [--------------OPENING HOURS----------]
 * ----PERIODS
 *     open.day (number 0-6 where 0 stands for Sunday)
 *     open.time (number 0000-2359)
 *     close.day (number 0-6 where 0 stands for Sunday)
 *     close.time (number 0000-2359)
 * status
 * [---ANY FAILURE---]
 * status
 */
class HotspotGPRecord
{
	private static final String TAG = "HotspotGPRecord";
	
	// basic
	private String mIsOpenNow;
	/**
	 * Set by the basic parse from the first search result's reference.
	 */
	private String mDetailReference;
	/**
	 * Keyed by photo reference, so a repeated reference keeps only its last attribution. It is
	 * null after reset() until a detail parse sets a new map.
	 */
	private Map<String, String> mPhotoReferenceMap = new HashMap<>();
	
	// contact detail
	private String mFormattedAddress;
	private String mPhone;
	private String mWebsite;
	
	// opening hours, keyed by the opening day
	private Map<String, OpenHours> mOpenHoursMap = new HashMap<>();

	/**
	 * Non-static inner class, so instances are created through a record, as in record.new
	 * OpenHours(). The times hold parser-formatted text such as "9:30am". closeTime stays null
	 * when a period has no close entry.
	 */
	public class OpenHours
	{
		public String openTime;
		public String closeTime;
	}
		
	// status
	private String mStatus;
	
	public HotspotGPRecord()
	{
	}

	/**
	 * Holds open_now as text ("true" or "false") as the parser stores it, not as a boolean.
	 */
	public String getmIsOpenNow()
	{
		return mIsOpenNow;
	}

	public void setmIsOpenNow(String mIsOpenNow)
	{
		this.mIsOpenNow = mIsOpenNow;
	}

	public String getmDetailReference()
	{
		return mDetailReference;
	}

	public void setmDetailReference(String mDetailReference)
	{
		this.mDetailReference = mDetailReference;
	}

	/**
	 * Returns a map of photo references. The key is the reference and the value is the html attributions.
	 */
	public Map<String, String> getmPhotoReferenceMap()
	{
		// The live map is returned, so changes made by the caller show up in this record.
		return mPhotoReferenceMap;
	}

	/**
	 * Sets the map of photo references. The key should be the reference and the value should be the
	 * html attributions.
	 */
	public void setmPhotoReferenceMap(Map<String, String> mPhotoReferenceMap)
	{
		this.mPhotoReferenceMap = mPhotoReferenceMap;
	}

	public String getmFormattedAddress()
	{
		return mFormattedAddress;
	}

	public void setmFormattedAddress(String mFormattedAddress)
	{
		this.mFormattedAddress = mFormattedAddress;
	}

	public String getmPhone()
	{
		return mPhone;
	}

	public void setmPhone(String mPhone)
	{
		this.mPhone = mPhone;
	}

	public Map<String, OpenHours> getmOpenHoursMap()
	{
		return mOpenHoursMap;
	}

	public void setmOpenHoursMap(Map<String, OpenHours> mOpenHoursMap)
	{
		this.mOpenHoursMap = mOpenHoursMap;
	}

	public String getmWebsite()
	{
		return mWebsite;
	}

	public void setmWebsite(String mWebsite)
	{
		this.mWebsite = mWebsite;
	}

	public String getmStatus()
	{
		return mStatus;
	}

	public void setmStatus(String mStatus)
	{
		this.mStatus = mStatus;
	}
	
	/**
	 * Sets every field, maps included, to null. Getters return null until the next parse fills
	 * them, so callers must null-check the maps.
	 */
	public void reset()
	{
		mIsOpenNow = null;
		mDetailReference = null;
		mPhotoReferenceMap = null;
		mFormattedAddress = null;
		mPhone = null;
		mOpenHoursMap = null;
		mWebsite = null;
		mStatus = null;
	}

	@Override
	public String toString()
	{
		return "HotspotGPRecord [mIsOpenNow=" + mIsOpenNow + ", mDetailReference=" + mDetailReference
				+ ", mPhotoReferenceMap=" + getPhotoReferenceMapString(mPhotoReferenceMap) + ", mFormattedAddress=" + mFormattedAddress + ", mPhone=" + mPhone
				+ ", mOpenHoursMap=" + getOpenHoursMapString(mOpenHoursMap) + ", mWebsite=" + mWebsite + ", mStatus=" + mStatus + "]";
	}

	/**
	 * Returns null for a null map. Entries come out in HashMap order, which is unspecified.
	 */
	public String getPhotoReferenceMapString(Map<String, String> map)
	{
		if(map != null)
		{
			StringBuilder builder = new StringBuilder();
			Set<String> keySet = map.keySet();
			for(String key : keySet)
			{
				builder.append("Reference ");
				builder.append(key);
				builder.append(" ");
				builder.append(map.get(key));
				builder.append("; ");
			}
			return builder.toString();
		}
		return null;
	}

	/**
	 * Same format, keyed by day; a missing open or close time prints as "null".
	 */
	public String getOpenHoursMapString(Map<String, OpenHours> map)
	{
		if(map != null)
		{
			StringBuilder builder = new StringBuilder();
			Set<String> keySet = map.keySet();
			for(String key : keySet)
			{
				builder.append("Day ");
				builder.append(key);
				builder.append(" ");
				OpenHours value = map.get(key);
				builder.append(value.openTime);
				builder.append(" ");
				builder.append(value.closeTime);
				builder.append("; ");
			}
			return builder.toString();
		}
		return null;
	}
}
