package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDMA cell identity: base station, network and system ids and the base station's position;
 * Integer.MAX_VALUE in a field marks it unavailable and it is left out of the JSON.
 */
public class CdmaIdentityRecord extends Record
{
	private static final String TAG = "OM.CdmaIdentityRecord";
	private int mBaseStationId;
	private int mNetworkId;
	private int mSystemId;
	private int mLatitude;
	private int mLongitude;

	public CdmaIdentityRecord(Builder builder)
	{
		super(builder);
		mBaseStationId = builder.mBaseStationId;
		mNetworkId = builder.mNetworkId;
		mSystemId = builder.mSystemId;
		mLatitude = builder.mLatitude;
		mLongitude = builder.mLongitude;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			putIfAvailable(obj, "bid", mBaseStationId);
			putIfAvailable(obj, "nid", mNetworkId);
			putIfAvailable(obj, "sid", mSystemId);
			putIfAvailable(obj, "lt", mLatitude);
			putIfAvailable(obj, "lg", mLongitude);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		// Returns null, not an empty object, when every field is Integer.MAX_VALUE, so a caller
		// nesting it must be ready for null.
		return obj.length() > 0 ? obj : null;
	}

	/**
	 * Only Integer.MAX_VALUE is dropped; 0 and negative values are written like any other.
	 */
	private static void putIfAvailable(JSONObject obj, String key, int value) throws JSONException
	{
		if (value != Integer.MAX_VALUE) {
			obj.put(key, value);
		}
	}

	public static CdmaIdentityRecord fromJson(JSONObject json)
	{
		CdmaIdentityRecord record = null;
		if (json != null) {
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.CDMAIDENTITY));
			// A missing key reads back as Integer.MAX_VALUE, the same marker putIfAvailable drops,
			// so a record survives a JSON round trip unchanged.
			builder.addBaseStationId(json.optInt("bid", Integer.MAX_VALUE))
					.addNetworkId(json.optInt("nid", Integer.MAX_VALUE))
					.addSystemId(json.optInt("sid", Integer.MAX_VALUE))
					.addLatitude(json.optInt("lt", Integer.MAX_VALUE))
					.addLongitude(json.optInt("lg", Integer.MAX_VALUE));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private int mBaseStationId;
		private int mNetworkId;
		private int mSystemId;
		private int mLatitude;
		private int mLongitude;

		public Builder addBaseStationId(int baseStationId)
		{
			mBaseStationId = baseStationId;
			return this;
		}

		public Builder addNetworkId(int networkId)
		{
			mNetworkId = networkId;
			return this;
		}

		public Builder addSystemId(int systemId)
		{
			mSystemId = systemId;
			return this;
		}

		public Builder addLatitude(int latitude)
		{
			mLatitude = latitude;
			return this;
		}

		public Builder addLongitude(int longitude)
		{
			mLongitude = longitude;
			return this;
		}

		@Override
		public CdmaIdentityRecord build()
		{
			return new CdmaIdentityRecord(this);
		}
	}
}
