package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDMA and EV-DO signal readings; all values are always written.
 */
public class CDMASignalRecord extends Record
{
	private static final String TAG = "OM.CDMASignalRecord";
	private int mSignalStrength;
	private int mEVSignalStrength;
	private int mSignalLevel;
	private int mEvSignalLevel;
	private int mEvDBSignalLevel;

	public CDMASignalRecord(Builder builder)
	{
		super(builder);
		mSignalStrength = builder.mSignalStrength;
		mEVSignalStrength = builder.mEVSignalStrength;
		mSignalLevel = builder.mSignalLevel;
		mEvSignalLevel = builder.mEvSignalLevel;
		mEvDBSignalLevel = builder.mEvDBSignalLevel;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// Every reading is written even when it was never set; such a reading appears as 0.
			obj.put("ss", mSignalStrength);
			obj.put("evss", mEVSignalStrength);
			obj.put("ll", mSignalLevel);
			obj.put("evll", mEvSignalLevel);
			// mEvDBSignalLevel is written under "eveci", and fromJson reads it back from the same
			// key.
			obj.put("eveci", mEvDBSignalLevel);
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return obj;
	}

	/**
	 * Null input gives null. Any missing key reads as 0, the optInt default.
	 */
	public static CDMASignalRecord fromJson(JSONObject json)
	{
		CDMASignalRecord record = null;
		if (json != null) {
			// The cast assumes the factory returns this Builder for RECORDTYPE CDMASIGNAL.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.CDMASIGNAL));
			builder.addSignalStrength(json.optInt("ss"))
					.addEVSignalStrength(json.optInt("evss"))
					.addSignalLevel(json.optInt("ll"))
					.addEvSignalLevel(json.optInt("evll"))
					.addEvDBSignalLevel(json.optInt("eveci"));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private int mSignalStrength;
		private int mEVSignalStrength;
		private int mSignalLevel;
		private int mEvSignalLevel;
		private int mEvDBSignalLevel;

		public Builder addSignalStrength(int signalStrength)
		{
			mSignalStrength = signalStrength;
			return this;
		}

		public Builder addEVSignalStrength(int evSignalStrength)
		{
			mEVSignalStrength = evSignalStrength;
			return this;
		}

		public Builder addSignalLevel(int signalLevel)
		{
			mSignalLevel = signalLevel;
			return this;
		}

		public Builder addEvSignalLevel(int evSignalLevel)
		{
			mEvSignalLevel = evSignalLevel;
			return this;
		}

		public Builder addEvDBSignalLevel(int evDBSignalLevel)
		{
			mEvDBSignalLevel = evDBSignalLevel;
			return this;
		}

		@Override
		public CDMASignalRecord build()
		{
			return new CDMASignalRecord(this);
		}
	}
}
