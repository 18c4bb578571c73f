/*
 * Combines a timestamp with an optional GSM identity sub-record and signal sub-record, nesting
 * their JSON under "it" and "sig". fromJson reverses this by passing each nested object to that
 * sub-record's own fromJson, so the three classes share one key layout.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GSMRecord extends BaseCellInfoRecord
{
	private static final String TAG = "OM.GSMRecord";
	private GSMSignalRecord mSignalRecord;
	private GSMIdentityRecord mIdentityRecord;
	
	public GSMRecord(Builder builder)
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
			// A null sub-record is left out; on reload optJSONObject returns null for the missing
			// key and the sub-record's fromJson returns null, so the absence is preserved.
			if (mIdentityRecord != null) {
				// The identity JSON itself can be null when none of its four values is available.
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

	public static GSMRecord fromJson(JSONObject json)
	{
		GSMRecord record = null;
		if (json != null) {
			// Factory type RecordType.GSM must produce a GSMRecord.Builder.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.GSM));
			// A missing "t" reads as 0.
			builder.addTimeStamp(json.optLong("t"));
			builder.addSignalRecord(GSMSignalRecord.fromJson(json.optJSONObject("sig")));
			builder.addIdentityRecord(GSMIdentityRecord.fromJson(json.optJSONObject("it")));
			record = builder.build();
		}
		return record;
	}
	
	public static class Builder extends BaseCellInfoRecord.Builder
	{
		private GSMIdentityRecord mIdentityRecord;
		private GSMSignalRecord mSignalRecord;

		public Builder addSignalRecord(GSMSignalRecord signalRecord)
		{
			mSignalRecord = signalRecord;
			return this;
		}
		
		public Builder addIdentityRecord(GSMIdentityRecord identityRecord)
		{
			mIdentityRecord = identityRecord;
			return this;
		}
		
		@Override
        public GSMRecord build()
		{
			return new GSMRecord(this);
		}
	}
}
