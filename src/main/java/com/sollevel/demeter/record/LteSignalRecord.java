package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE signal readings: dBm, level and ASU always, RSRP, RSRQ and RSSNR only when available
 * (Integer.MAX_VALUE marks one as unavailable).
 */
public class LteSignalRecord extends Record
{
	private static final String TAG = "OM.LteSignalRecord";
	private int mSignalStrength;
	private int mSignalLevel;
	private int mAsuSignalLevel;
	private int mRsrp;
	private int mRsrq;
	private int mRssnr;

	public LteSignalRecord(Builder builder)
	{
		super(builder);
		mSignalStrength = builder.mSignalStrength;
		mSignalLevel = builder.mSignalLevel;
		mAsuSignalLevel = builder.mAsuSignalLevel;
		mRsrp = builder.mRsrp;
		mRsrq = builder.mRsrq;
		mRssnr = builder.mRssnr;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("ss", mSignalStrength);
			obj.put("ll", mSignalLevel);
			obj.put("asu", mAsuSignalLevel);
			if (mRsrp != Integer.MAX_VALUE) {
				obj.put("rsrp", mRsrp);
			}
			if (mRsrq != Integer.MAX_VALUE) {
				obj.put("rsrq", mRsrq);
			}
			if (mRssnr != Integer.MAX_VALUE) {
				obj.put("rssnr", mRssnr);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		// Unlike the identity records this never returns null; an empty reading still yields ss,
		// ll and asu.
		return obj;
	}

	public static LteSignalRecord fromJson(JSONObject json)
	{
		LteSignalRecord record = null;
		if (json != null) {
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.LTESIGNAL));
			// ss, ll and asu fall back to 0 when absent, so a written 0 and a missing key read
			// alike; only the three optional readings use the Integer.MAX_VALUE marker.
			builder.addSignalLevel(json.optInt("ll"))
					.addAsuSignalLevel(json.optInt("asu"))
					.addSignalStrength(json.optInt("ss"))
					.addRsrpLevel(json.optInt("rsrp", Integer.MAX_VALUE))
					.addRsrqLevel(json.optInt("rsrq", Integer.MAX_VALUE))
					.addRssnrLevel(json.optInt("rssnr", Integer.MAX_VALUE));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private int mSignalStrength;
		private int mSignalLevel;
		private int mAsuSignalLevel;
		private int mRsrp;
		private int mRsrq;
		private int mRssnr;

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

		public Builder addRsrpLevel(int rsrp)
		{
			mRsrp = rsrp;
			return this;
		}

		public Builder addRsrqLevel(int rsrq)
		{
			mRsrq = rsrq;
			return this;
		}

		public Builder addRssnrLevel(int rssnr)
		{
			mRssnr = rssnr;
			return this;
		}

		@Override
		public LteSignalRecord build()
		{
			return new LteSignalRecord(this);
		}
	}
}
