package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDMA cell snapshot: a timestamp plus optional identity ("it") and signal ("sig") sub-records.
 */
public class CDMARecord extends BaseCellInfoRecord
{
	private static final String TAG = "OM.CDMARecord";
	private CDMASignalRecord mSignalRecord;
	private CdmaIdentityRecord mIdentityRecord;

	public CDMARecord(Builder builder)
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
			// "t" is always written; "it" and "sig" are left out when their sub-record is null.
			obj.put("t", this.mTimeStamp);
			if (mIdentityRecord != null) {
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

	/**
	 * Null input gives null. A missing "t" reads as 0, and a missing "sig" or "it" gives a null
	 * sub-record.
	 */
	public static CDMARecord fromJson(JSONObject json)
	{
		CDMARecord record = null;
		if (json != null) {
			// The factory's builder for RecordType.CDMA must be this Builder, or the cast throws
			// ClassCastException.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.CDMA));
			builder.addTimeStamp(json.optLong("t"));
			builder.addSignalRecord(CDMASignalRecord.fromJson(json.optJSONObject("sig")));
			builder.addIdentityRecord(CdmaIdentityRecord.fromJson(json.optJSONObject("it")));
			record = builder.build();
		}
		return record;
	}

	public static class Builder extends BaseCellInfoRecord.Builder
	{
		private CdmaIdentityRecord mIdentityRecord;
		private CDMASignalRecord mSignalRecord;

		public Builder addSignalRecord(CDMASignalRecord signalRecord)
		{
			mSignalRecord = signalRecord;
			return this;
		}

		public Builder addIdentityRecord(CdmaIdentityRecord identityRecord)
		{
			mIdentityRecord = identityRecord;
			return this;
		}

		@Override
		public CDMARecord build()
		{
			return new CDMARecord(this);
		}
	}
}
