/*
 * Carries a GSM cell's identity (cell id, area code, country code, network code) and converts it
 * to and from JSON. Integer.MAX_VALUE marks a value as unavailable. Unavailable values are left
 * out of the JSON, and fromJson turns missing keys back into that marker, so a round trip keeps
 * track of which fields were absent.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMIdentityRecord extends Record
{
	private static final String TAG = "OM.GSMIdentityRecord";
	private int mCellId;
	private int mAreaCode;
	private int mCountryCode;
	private int mNetworkCode;
	
	public GSMIdentityRecord(Builder builder)
	{
		super(builder);
		mCellId = builder.mCellId;
		mAreaCode = builder.mAreaCode;
		mCountryCode = builder.mCountryCode;
		mNetworkCode = builder.mNetworkCode;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// Each value is checked on its own, so any subset of the four keys can appear.
			if (mCellId != Integer.MAX_VALUE) {
				obj.put("ci", mCellId);
			}

			if (mAreaCode != Integer.MAX_VALUE) {
				obj.put("lac", mAreaCode);
			}

			if (mCountryCode != Integer.MAX_VALUE) {
				obj.put("mc", mCountryCode);
			}
			
			if (mNetworkCode != Integer.MAX_VALUE) {
				obj.put("mn", mNetworkCode);
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		
		// Returns null when all four values are MAX_VALUE, so the enclosing record must cope with
		// a null identity object.
		return obj.length() > 0 ? obj : null;
	}

	public static GSMIdentityRecord fromJson(JSONObject json)
	{
		GSMIdentityRecord record = null;
		if (json != null) {
			// Factory type RecordType.GSMIDENTITY must produce a GSMIdentityRecord.Builder.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.GSMIDENTITY));
			
			// Missing keys default to MAX_VALUE, so an omitted field reloads as unavailable
			// and stays out of the JSON.
			builder.addCellId(json.optInt("ci", Integer.MAX_VALUE));
			
			builder.addAreaCode(json.optInt("lac", Integer.MAX_VALUE));
			
			builder.addCountryCode(json.optInt("mc", Integer.MAX_VALUE));
			
			builder.addNetworkCode(json.optInt("mn", Integer.MAX_VALUE));
			
			record = builder.build();
		}
		return record;
	}
	
	public static class Builder extends Record.Builder
	{
		/**
		 * These start at 0, not MAX_VALUE, so a field whose add method is never called is written
		 * as 0 rather than omitted.
		 */
		private int mCellId;
		private int mAreaCode;
		private int mCountryCode;
		private int mNetworkCode;
		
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
		
		@Override
        public GSMIdentityRecord build()
		{
			return new GSMIdentityRecord(this);
		}
	}
}
