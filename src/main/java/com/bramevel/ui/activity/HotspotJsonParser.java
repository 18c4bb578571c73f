/*
 * Turns JSON responses from Google web APIs into app values: the Maps API key, the first place
 * match's reference, geocoded latitude, longitude and country code, and place details such as
 * address, phone, website, opening hours and photos. The two place parsers write into one
 * HotspotGPRecord owned by the parser and return that same instance, so each call overwrites what
 * a caller received earlier; the basic parse clears it first, while the detail parse adds on top
 * of it. Every parser catches JSONException itself, logs it and returns whatever it gathered
 * before the failure.
 */
package com.bramevel.ui.activity;

import android.content.Context;

import com.bramevel.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HotspotJsonParser
{
	private static final String TAG = "HotspotJsonParser";
	
	private Context mContext;
	/**
	 * Created once per parser and reused by both place parsers, so records returned by different
	 * calls are the same object.
	 */
	private HotspotGPRecord mHotspotGPRecord;

	// packlocation service
	private static final String HS_CITY = "City";
	private static final String HS_COUNTRY = "Country";
	private static final String HS_DISTANCE = "distance";
	private static final String HS_LATITUDE = "Latitude";
	private static final String HS_LONGITUDE = "Longitude";
	private static final String HS_MAPSEARCHNAME = "MapSearchName";
	private static final String HS_MEDIAACCESSTYPE = "MediaAccessType";
	private static final String HS_POPID = "PopID";
	private static final String HS_PROVIDERNAME = "ProviderName";
	private static final String HS_REGION = "Region";
	private static final String HS_SITEADDRESS = "SiteAddress";
	private static final String HS_SITENAME = "SiteName";
	private static final String HS_SITETYPE = "SiteType";
	private static final String HS_SSID = "SSID";
	private static final String HS_STATE = "State";
	private static final String HS_UID = "UID";

	private static final String API_KEY = "MapKey";

	// google place API
	private static final String GP_RESULTS = "results";
	private static final String GP_RESULT = "result";
	private static final String GP_STATUS = "status";
	//
	private static final String GP_PHOTOS = "photos";
	private static final String GP_PHOTO_REFERENCE = "photo_reference";
	private static final String GP_PHOTO_ATTRIBUTIONS = "html_attributions";
	//
	private static final String GP_FORMATTED_ADDRESS = "formatted_address";
	private static final String GP_FORMATTED_PHONE_NUMBER = "formatted_phone_number";
	private static final String GP_WEBSITE = "website";
	//
	private static final String GP_OPENING_HOURS = "opening_hours";
	private static final String GP_OPEN_NOW = "open_now";
	private static final String GP_PERIODS = "periods";
	private static final String GP_OPEN = "open";
	private static final String GP_CLOSE = "close";
	private static final String GP_DAY = "day";
	private static final String GP_TIME = "time";

	private static final String GP_REFERENCE = "reference";

	public HotspotJsonParser(Context context)
	{
		mContext = context;
		mHotspotGPRecord = new HotspotGPRecord();
	}

	/**
	 * Returns the google api key from the response. Empty if it is missing, null if the response can't be parsed.
	 */
	public String parseHotspotGoogleAPIKeyResponse(Context context, String json) throws JSONException
	{
		Log.d(TAG, "start parseHotspotGoogleAPIKeyResponse.");
		String key = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);

			key = jsonObject.optString(API_KEY);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return key;
	}

	public HotspotGPRecord parseHotspotGPBasicResponse(String json) throws JSONException
	{
		// reset nulls both maps too, so after a basic parse the photo and opening-hour maps stay
		// null until a detail parse sets them.
		Log.d(TAG, "start parseHotspotGPBasicResponse.");

		// clean old previous data before parsing a new one
		mHotspotGPRecord.reset();
		
		try
		{
			JSONObject rootObject = new JSONObject(json);
			String status = rootObject.optString(GP_STATUS);
			mHotspotGPRecord.setmStatus(status);

			// optString returns an empty string for a missing status, so an absent status also
			// takes this early return, leaving only the status in the record.
			if(status != null && !status.equals("OK"))
			{
				Log.e(TAG, "Hotspot GP basic response status is NOT OK: " + status);
				return mHotspotGPRecord;
			}
			
			JSONArray resultArray = rootObject.optJSONArray(GP_RESULTS);
			if (resultArray != null)
			{
				// Only the first result is used; an empty array makes optJSONObject(0) return null
				// and the reference stays null.
				JSONObject firstResultObject = resultArray.optJSONObject(0);
				if(firstResultObject != null)
				{
					String reference = firstResultObject.optString(GP_REFERENCE);
					mHotspotGPRecord.setmDetailReference(reference);
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return mHotspotGPRecord;
	}
	
	public HotspotUtils.HotspotPackLocationStrings parseGoogleMapGeocodingResponse(Context context, String json) throws JSONException
	{
		Log.d(TAG, "start parseGoogleMapGeocodingResponse.");

		String lat = null;
		String lon = null;
		String countryCode = null;
		
		try
		{
			JSONObject rootObject = new JSONObject(json);
			String status = rootObject.optString(GP_STATUS);
			
			if(status != null && !status.equals("OK"))
			{
				Log.e(TAG, "Google Map Geocoding response status is NOT OK: " + status);
				return new HotspotUtils.HotspotPackLocationStrings(lat, lon, countryCode);
			}

			// get and getJSONObject throw on any missing step in results[0].geometry.location, so
			// a partial response lands in the catch with earlier values kept, e.g. lat and lon
			// survive if address_components is missing.
			lat = String.valueOf(((JSONArray) rootObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));

			lon = String.valueOf(((JSONArray) rootObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
			
			JSONArray address_components = ((JSONArray) rootObject.get("results")).getJSONObject(0).getJSONArray("address_components");
			for(int i = 0; i < address_components.length(); i++)
			{
				JSONObject obj = address_components.getJSONObject(i);
				JSONArray types = obj.getJSONArray("types");
				// Only the first type of each component is checked; if several components start
				// with country, the last one's short_name wins.
				if(types.getString(0).equals("country"))
					countryCode = obj.getString("short_name");
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return new HotspotUtils.HotspotPackLocationStrings(lat, lon, countryCode);
	}

	/**
	 * Does not reset the record, so the reference from the basic parse survives; opening hours and
	 * photos are replaced only when present, while address, phone and website are overwritten,
	 * with an empty string if missing.
	 */
	public HotspotGPRecord parseHotspotGPDetailResponse(Context context, String json) throws JSONException
	{
		Log.d(TAG, "start parseHotspotGPDetailResponse.");
		try
		{
			JSONObject rootObject = new JSONObject(json);
			String status = rootObject.optString(GP_STATUS);
			mHotspotGPRecord.setmStatus(status);

			if(status != null && !status.equals("OK"))
			{
				Log.e(TAG, "Hotspot GP detail response status is NOT OK : " + status);
				return mHotspotGPRecord;
			}
			
			JSONObject result = rootObject.optJSONObject(GP_RESULT);
			if(result != null)
			{
				String formattedAddress = result.optString(GP_FORMATTED_ADDRESS);
				mHotspotGPRecord.setmFormattedAddress(formattedAddress);
				
				String phone = result.optString(GP_FORMATTED_PHONE_NUMBER);
				mHotspotGPRecord.setmPhone(phone);
				
				JSONObject openHours = result.optJSONObject(GP_OPENING_HOURS);
				if(openHours != null)
				{
					String isOpenNow = openHours.optString(GP_OPEN_NOW);
					mHotspotGPRecord.setmIsOpenNow(isOpenNow);
					
					JSONArray periods = openHours.optJSONArray(GP_PERIODS);
					if(periods != null)
					{
						// Keyed by open.day as text, e.g. "1" for Monday; a second period opening
						// on the same day replaces the first.
						Map<String, HotspotGPRecord.OpenHours> dayHoursMap = new HashMap<>();
						for(int i = 0; i < periods.length(); i++)
						{
							JSONObject period = periods.optJSONObject(i);
							if(period != null)
							{
								HotspotGPRecord.OpenHours op = mHotspotGPRecord.new OpenHours();
								
								JSONObject open = period.optJSONObject(GP_OPEN);
								// A period without an open object is skipped; one without close
								// keeps a null closeTime.
								if(open != null)
								{
									String openDay = open.optString(GP_DAY);
									op.openTime = getTimeString(open.optString(GP_TIME));
									
									JSONObject close = period.optJSONObject(GP_CLOSE);
									if(close != null)
									{
										close.optString(GP_DAY);
										op.closeTime = getTimeString(close.optString(GP_TIME));
									}
									
									dayHoursMap.put(openDay, op);
								}
							}
						}
						mHotspotGPRecord.setmOpenHoursMap(dayHoursMap);
					}
				}
				
				JSONArray photos = result.optJSONArray(GP_PHOTOS);
				if(photos != null)
				{
					Map<String, String> map = new HashMap<String, String>();
					for(int i = 0; i < photos.length(); i++)
					{
						JSONObject photo = photos.optJSONObject(i);
						// A duplicate photo reference keeps the attributions of the last one.
						map.put(photo.optString(GP_PHOTO_REFERENCE), photo.optString(GP_PHOTO_ATTRIBUTIONS));
					}
					mHotspotGPRecord.setmPhotoReferenceMap(map);
				}
				
				String website = result.optString(GP_WEBSITE);
				mHotspotGPRecord.setmWebsite(website);
				
				mHotspotGPRecord.toString();
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return mHotspotGPRecord;
	}
	
	/**
	 * Converts a 24-hour HHMM string to 12-hour text by its first two digits: "0000" gives
	 * "12:00am", "0930" drops the leading zero to "9:30am", "1130" gives "11:30am", "1200" gives
	 * "12:00pm", and "1745" subtracts 12 to give "5:45pm".
	 */
	private String getTimeString(String time)
	{
		StringBuilder sBuilder = new StringBuilder();
		try
		{
			// An empty string from a missing time, or any text shorter than two characters, throws
			// in substring and ends in the Throwable catch with null; non-digit hours throw
			// NumberFormatException, which is logged and also returns null.
			int hour = Integer.parseInt(time.substring(0, 2));
			if(hour < 1)
				return ((time.replaceFirst("00", "12:")) + "am");
			if(hour < 10)
				return ((sBuilder.append(time.substring(1)).insert(1, ':')).toString() + "am");
			if(hour < 12)
				return ((sBuilder.append(time).insert(2, ':')).toString() + "am");
			if(hour < 13)
				return ((sBuilder.append(time).insert(2, ':')).toString() + "pm");
			else
				return ((sBuilder.append(hour - 12).append(":").append(time.substring(2))).toString() + "pm");
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, e.getMessage());
			return null;
		}
		catch (Throwable e)
		{
			// any other malformed time yields no string
			return null;
		}
	}
}
