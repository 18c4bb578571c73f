package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE cell identity; Integer.MAX_VALUE in a field marks it unavailable and it is left out of the
 * JSON.
 */
public class LteIdentityRecord extends Record
{
	private static final String TAG = "OM.LteIdentityRecord";
	private int mCellId;
	private int mAreaCode;
	private int mCountryCode;
	private int mNetworkCode;
	private int mPhysicalCellId;
	private int mTrackingAreaCode;
	private int mEarfcn;

	public LteIdentityRecord(Builder builder)
	{
		super(builder);
		mCellId = builder.mCellId;
		mAreaCode = builder.mAreaCode;
		mCountryCode = builder.mCountryCode;
		mNetworkCode = builder.mNetworkCode;
		mPhysicalCellId = builder.mPhysicalCellId;
		mTrackingAreaCode = builder.mTrackingAreaCode;
		mEarfcn = builder.mEarfcn;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			putIfAvailable(obj, "ci", mCellId);
			// The area code goes under "lac"; the tracking area code has its own "tac" key.
			putIfAvailable(obj, "lac", mAreaCode);
			putIfAvailable(obj, "mc", mCountryCode);
			putIfAvailable(obj, "mn", mNetworkCode);
			putIfAvailable(obj, "pci", mPhysicalCellId);
			putIfAvailable(obj, "tac", mTrackingAreaCode);
			putIfAvailable(obj, "fcn", mEarfcn);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		// Returns null, not an empty object, when every field is Integer.MAX_VALUE, so LteRecord
		// must be ready for null.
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

	public static LteIdentityRecord fromJson(JSONObject json)
	{
		LteIdentityRecord record = null;
		if (json != null) {
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.LTEIDENTITY));
			// A missing key reads back as Integer.MAX_VALUE, the marker putIfAvailable drops, so a
			// record survives a JSON round trip unchanged.
			builder.addCellId(json.optInt("ci", Integer.MAX_VALUE))
					.addAreaCode(json.optInt("lac", Integer.MAX_VALUE))
					.addCountryCode(json.optInt("mc", Integer.MAX_VALUE))
					.addNetworkCode(json.optInt("mn", Integer.MAX_VALUE))
					.addPhysicalCellId(json.optInt("pci", Integer.MAX_VALUE))
					.addTrackingAreaCode(json.optInt("tac", Integer.MAX_VALUE))
					.addEarfcn(json.optInt("fcn", Integer.MAX_VALUE));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private int mCellId;
		private int mAreaCode;
		private int mCountryCode;
		private int mNetworkCode;
		private int mPhysicalCellId;
		private int mTrackingAreaCode;
		private int mEarfcn;

		public Builder addCellId(int cellId)
		{
			mCellId = cellId;
			return this;
		}

		public Builder addAreaCode(int areaCode)
		{
			mAreaCode = areaCode;
			return this;
		}

		public Builder addCountryCode(int countryCode)
		{
			mCountryCode = countryCode;
			return this;
		}

		public Builder addNetworkCode(int networkCode)
		{
			mNetworkCode = networkCode;
			return this;
		}

		public Builder addPhysicalCellId(int physicalCellId)
		{
			mPhysicalCellId = physicalCellId;
			return this;
		}

		public Builder addTrackingAreaCode(int trackingAreaCode)
		{
			mTrackingAreaCode = trackingAreaCode;
			return this;
		}

		public Builder addEarfcn(int earfcn)
		{
			mEarfcn = earfcn;
			return this;
		}

		@Override
		public LteIdentityRecord build()
		{
			return new LteIdentityRecord(this);
		}
	}
}
