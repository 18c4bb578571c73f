/*
 * Holds three GSM signal readings (strength, level and ASU level) and writes them under "ss", "ll"
 * and "asu". There is no unavailable marker here: every value is written, and fromJson reads a
 * missing key as 0.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMSignalRecord extends Record
{
	private static final String TAG = "OM.GSMSignalRecord";
	private int mSignalStrength;
	private int mSignalLevel;
	private int mAsuSignalLevel;
	
	public GSMSignalRecord(Builder builder)
	{
		super(builder);
		mSignalStrength = builder.mSignalStrength;
		mSignalLevel = builder.mSignalLevel;
		mAsuSignalLevel = builder.mAsuSignalLevel;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("ss", this.mSignalStrength);
			obj.put("ll", this.mSignalLevel);
			obj.put("asu", this.mAsuSignalLevel);
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return obj;
	}

	public static GSMSignalRecord fromJson(JSONObject json)
	{
		GSMSignalRecord record = null;
		if (json != null) {
			// Factory type RecordType.GSMSIGNAL must produce a GSMSignalRecord.Builder.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.GSMSIGNAL));
			// Each call sets its own field, so the order of these calls does not matter.
			builder.addSignalLevel(json.optInt("ll"));
			builder.addAsuSignalLevel(json.optInt("asu"));
			builder.addSignalStrength(json.optInt("ss"));
			record = builder.build();
		}
		return record;
	}
	
	public static class Builder extends Record.Builder
	{
		/**
		 * Values not set through the add methods stay 0 and are written as 0.
		 */
		private int mSignalStrength;
		private int mSignalLevel;
		private int mAsuSignalLevel;
		
		public Builder addSignalStrength(int signalStrength)
		{
			mSignalStrength = signalStrength;
			return this;
		}
		
		public Builder addSignalLevel(int signalLevel)
		{
			mSignalLevel = signalLevel;
			return this;
		}

		public Builder addAsuSignalLevel(int asuSignalLevel)
		{
			mAsuSignalLevel = asuSignalLevel;
			return this;
		}
		
		@Override
        public GSMSignalRecord build()
		{
			return new GSMSignalRecord(this);
		}
	}
}
