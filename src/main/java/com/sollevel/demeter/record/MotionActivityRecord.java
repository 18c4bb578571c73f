package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One detected motion activity with its confidence rank, under ActivityRecognitionRecord's "act".
 */
public class MotionActivityRecord extends Record
{
	private static final String TAG = "OM.MotionActivityRecord";
	private int mDetectedActivity;
	private int mConfidence;

	public MotionActivityRecord(Builder builder)
	{
		super(builder);
		mDetectedActivity = builder.mDetectedActivity;
		mConfidence = builder.mConfidence;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("da", mDetectedActivity);
			obj.put("cf", mConfidence);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return obj;
	}

	public static MotionActivityRecord fromJson(JSONObject json)
	{
		if (json == null) {
			return null;
		}
		// Built directly rather than through RecordFactory like the other records; a missing da or
		// cf reads as 0.
		return new Builder().addDetectedActivity(json.optInt("da"))
				.addConfidence(json.optInt("cf")).build();
	}

	/**
	 * Typed builder, so build() needs no cast.
	 */
	public static class Builder extends Record.Builder<MotionActivityRecord>
	{
		private int mDetectedActivity;
		private int mConfidence;

		public Builder addDetectedActivity(int detectedActivity)
		{
			mDetectedActivity = detectedActivity;
			return this;
		}

		public Builder addConfidence(int confidence)
		{
			mConfidence = confidence;
			return this;
		}

		@Override
		public MotionActivityRecord build()
		{
			return new MotionActivityRecord(this);
		}
	}
}
