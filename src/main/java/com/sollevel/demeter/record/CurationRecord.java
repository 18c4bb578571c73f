package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login-script (curation) attempt: its status, the id of the script blob and the blob's
 * actions when there are any.
 */
public class CurationRecord extends Record
{
	private static final String TAG = "OM.CurationRecord";
	private int mStatus;
	private double mBlobId;
	private ActionRecord mBlob;

	public CurationRecord(Builder builder)
	{
		super(builder);
		mStatus = builder.mStatus;
		mBlobId = builder.mBlobId;
		mBlob = builder.mBlob;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// sc and blbId are always written, even with no blob set; only blb is optional.
			obj.put("sc", mStatus);
			obj.put("blbId", mBlobId);
			if (mBlob != null) {
				obj.put("blb", mBlob.getJSONObject());
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return obj;
	}

	/**
	 * This builder is typed and the class has no fromJson, so a curation record is only built and
	 * serialised, never read back here.
	 */
	public static class Builder extends Record.Builder<CurationRecord>
	{
		private int mStatus;
		private double mBlobId;
		private ActionRecord mBlob;

		public Builder setStatus(int status)
		{
			mStatus = status;
			return this;
		}

		public Builder setBlobId(double blobId)
		{
			mBlobId = blobId;
			return this;
		}

		public Builder setBlob(ActionRecord blob)
		{
			mBlob = blob;
			return this;
		}

		@Override
		public CurationRecord build()
		{
			return new CurationRecord(this);
		}
	}
}
