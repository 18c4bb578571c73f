package com.sollevel.osplugin.location.geofence;

import android.graphics.PointF;

import com.sollevel.util.StringUtil;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Helper methods for serializing WiFi PoI items and computing geofence query bounds.
 *
 */
class PoiUtils
{
	private static final String SSID = "ssid";
	private static final String TAG = "PoiUtils";
	private static final String SECURE = "secure";
	private static final String WEIGHT = "weight";
	private static final int SECURE_WEIGHT = 5;
	private static final int OPEN_WEIGHT = 2;

	static final int FENCES_REREGISTER_BOUND = 5000;
	static final int FENCE_REGISTRATION_MAX_BOUND = 10000;

	/**
	 * Receives a list of WiFi PoI objects and serializes them to a JSON
	 * object using the following canonical format:
	 * 
	 * [   
	 * { "ssid": "ssid1", "secure": true, "weight": 5 },    
	 * { "ssid": "ssid2", "secure": false, "weight": 2 } 
	 * ]
	 * 
	 * @param poiItems
	 * 		List of narrow scope WiFi PoI items to JSON serialize.
	 * @return
	 * 		JSON string associated to the PoI list.
	 */
	static String poiToJson(List<WiFiPoiItem> poiItems)
	{
		JSONArray entry = new JSONArray();

		if (poiItems != null)
		{
			for (WiFiPoiItem poiItem : poiItems)
			{
				JSONObject poiObject = new JSONObject();

				try
				{
					poiObject.put(SSID, poiItem.getSsid());
					poiObject.put(SECURE, poiItem.isSecure());
					poiObject.put(WEIGHT, poiItem.getWeight());
				}
				catch (JSONException e)
				{
					com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
				}

				// If a put failed, a partial object is still appended, and jsonToPoi will later
				// reject the whole array.
				entry.put(poiObject);
			}
		}

		return entry.toString();
	}

	/**
	 * Receives latitude, longitude, and radius information as a method argument and calculates 4 PointF
	 * objects that will later be used to query the database for geofences in that area.
	 * 
	 * @param latitude
	 * 		Current latitude point as a decimal value.
	 * @param longitude
	 * 		Current longitude point as a decimal value.
	 * @param radius
	 * 		Radius used to identify the boundaries of the square edge, where the center of the square is the current 
	 * 		latitude and longitude point.
	 * @return
	 *		Returns an array of four PointF objects representing the points on the boundary of the circle. 
	 */
	static PointF[] getQueryPoints(double latitude, double longitude, double radius)
	{
		PointF latLngPoint = new PointF();
		// The float cast keeps about 7 significant digits, roughly 1 m of precision at these
		// magnitudes.
		latLngPoint.x = (float) latitude;
		latLngPoint.y = (float) longitude;

		PointF[] queryPoints = new PointF[4];
		queryPoints[0] = calculatePosition(latLngPoint, radius, 0);
		queryPoints[1] = calculatePosition(latLngPoint, radius, 90);
		queryPoints[2] = calculatePosition(latLngPoint, radius, 180);
		queryPoints[3] = calculatePosition(latLngPoint, radius, 270);

		return queryPoints;
	}

	// Computes the point reached from current_pos after travelling distance meters along bearing degrees.
	private static PointF calculatePosition(PointF current_pos, double distance, double bearing)
	{
		// Dividing by the equatorial radius 6378137 m turns metres into radians. For example, 1000
		// m gives about 1.568e-4 rad, about 0.00898 degrees of latitude.
		distance = distance / 6378137;       // Angular distance using the equatorial Earth radius in meters.

		bearing = Math.toRadians(bearing);
		double lat = Math.toRadians(current_pos.x);
		double lon = Math.toRadians(current_pos.y);

		// This uses spherical destination-point formulas. For bearing 0 or 180, dlon is 0 and only
		// the latitude moves.
		double lat2 = Math.asin(Math.sin(lat) * Math.cos(distance) + Math.cos(lat) * Math.sin(distance) * Math.cos(bearing));

		double dlon = Math.atan2(Math.sin(bearing) * Math.sin(distance) * Math.cos(lat), Math.cos(distance) - Math.sin(lat) * Math.sin(lat2));

		// lon2 is not normalised, so results can fall outside the -180 to 180 range.
		double lon2 = lon + dlon;

		lat2 = Math.toDegrees(lat2);
		lon2 = Math.toDegrees(lon2);

		return new PointF((float) lat2, (float) lon2);
	}

	/**
	 * Receives a String of JSON data and deserializes it into a set of WiFiPoiItem objects.
	 * 
	 * @param poiJSON
	 * 			The received JSON string.
	 * @return
	 * 		A set of WiFiPoiItems as represented by the received JSON object.
	 */
	static HashSet<WiFiPoiItem> jsonToPoi(String poiJSON)
	{
		HashSet<WiFiPoiItem> poiItems = new HashSet<WiFiPoiItem>();
		JSONArray array;
		String ssid;
		boolean secure;
		int weight;

		if (!StringUtil.isNullOrEmpty(poiJSON))
		{

			try
			{
				// Any malformed element aborts the loop. Items parsed before it are kept, and the
				// rest are lost.
				array = new JSONArray(poiJSON);

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject object = array.getJSONObject(i);
					ssid = object.getString(SSID);
					secure = object.getBoolean(SECURE);
					weight = object.getInt(WEIGHT);

					WiFiPoiItem wiFiPoiItem = new WiFiPoiItem(ssid, secure, weight);
					poiItems.add(wiFiPoiItem);
				}
			}
			catch (JSONException e)
			{
				com.sollevel.jsonlog.activation.Log.e(TAG, e.getMessage());
			}

		}

		return poiItems;
	}

	/**
	 * Receives a boolean value that represents if a WiFiPoint was secure or not. Given that information, it 
	 * assigns a static weight to the network.
	 * 
	 * Secure networks are assigned a higher weight than open ones. 
	 * 
	 * @param secure true or false regarding security of a network.
	 * @return
	 * 		Returns the integer weight assigned to the particular security property. 
	 */
	static int getWeight(boolean secure)
	{
		int weight = 0;

		if (secure == true)
		{
			weight = SECURE_WEIGHT;
		}
		else
		{
			weight = OPEN_WEIGHT;
		}

		return weight;
	}
}
