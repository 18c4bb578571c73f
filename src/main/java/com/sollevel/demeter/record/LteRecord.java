package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lte cell snapshot: a timestamp plus optional identity ("it") and signal ("sig") sub-records.
 */
public class LteRecord extends BaseCellInfoRecord
{
	private static final String TAG = "OM.LteRecord";
	private LteSignalRecord mSignalRecord;
	private LteIdentityRecord mIdentityRecord;

	public LteRecord(Builder builder)
	{
		super(builder);
		mSignalRecord = builder.mSignalRecord;
		mIdentityRecord = builder.mIdentityRecord;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", this.mTimeStamp);
			if (mIdentityRecord != null) {
				// The identity JSON is null when nothing is available; org.json removes the key
				// for a null value, so "it" is then absent.
				obj.put("it", this.mIdentityRecord.getJSONObject());
			}
			if (mSignalRecord != null) {
				obj.put("sig", this.mSignalRecord.getJSONObject());
			}
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return obj;
	}

	public static LteRecord fromJson(JSONObject json)
	{
		LteRecord record = null;
		if (json != null) {
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.LTE));
			builder.addTimeStamp(json.optLong("t"));
			// A missing "sig" or "it" gives null from optJSONObject and from fromJson, so the
			// sub-record stays null and is left out again on output.
			builder.addSignalRecord(LteSignalRecord.fromJson(json.optJSONObject("sig")));
			builder.addIdentityRecord(LteIdentityRecord.fromJson(json.optJSONObject("it")));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends BaseCellInfoRecord.Builder
	{
		private LteIdentityRecord mIdentityRecord;
		private LteSignalRecord mSignalRecord;

		public Builder addSignalRecord(LteSignalRecord signalRecord)
		{
			mSignalRecord = signalRecord;
			return this;
		}

		public Builder addIdentityRecord(LteIdentityRecord identityRecord)
		{
			mIdentityRecord = identityRecord;
			return this;
		}

		@Override
		public LteRecord build()
		{
			return new LteRecord(this);
		}
	}
}
