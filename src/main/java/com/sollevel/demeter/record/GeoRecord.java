/*
 * Builds a location fix through the nested Builder and converts it to and from JSON. getJSONObject
 * and fromJson mirror each other over the same keys, with the base record's timestamp under "t".
 * The private isWritable check decides which numeric fields are written.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location fix; fields are written and read back under short keys, non-finite numbers are omitted.
 */
public class GeoRecord extends Record
{
	private static final String TAG = "OM.GeoRecord";
	private double mLatitude;
	private double mLongitude;
	private float mAccuracy;
	private String mSource;
	private long mAge;
	private double mAltitude;
	private float mBearing;
	private float mSpeed;
	
	public GeoRecord(Builder builder)
	{
		super(builder);

		mLatitude = builder.mLatitude;
		mLongitude = builder.mLongitude;
		mAccuracy = builder.mAccuracy;
		mSource = builder.mSource;
		mAge = builder.mAge;
		mAltitude = builder.mAltitude;
		mBearing = builder.mBearing;
		mSpeed = builder.mSpeed;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", this.mTimeStamp);
			// Numeric fields are NaN after reading a missing key, and org.json's put rejects
			// non-finite numbers, so such fields are left out and read back as NaN.
			if (isWritable(this.mLatitude)) obj.put("lt", this.mLatitude);
			if (isWritable(this.mLongitude)) obj.put("lg", this.mLongitude);
			// The float is widened to double when stored, so 0.1f is written as
			// 0.10000000149011612; compare read-back accuracy as a float.
			if (isWritable(this.mAccuracy)) obj.put("a", this.mAccuracy);
			// Written without a check; a missing "s" reads back as "".
			obj.put("s", this.mSource);
			// Age is always written; a missing "ag" reads back as 0.
			obj.put("ag", this.mAge);
			if (isWritable(this.mAltitude)) obj.put("alt", this.mAltitude);
			if (isWritable(this.mBearing)) obj.put("br", this.mBearing);
			if (isWritable(this.mSpeed)) obj.put("sp", this.mSpeed);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		
		return obj;
	}

	/**
	 * Float arguments widen to double with NaN and infinity unchanged, so one check serves both
	 * the float and the double fields.
	 */
	private static boolean isWritable(double value)
	{
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	public static GeoRecord fromJson(JSONObject json)
	{
		GeoRecord record = null;
		if (json != null) {
			// Requires the factory to return a GeoRecord.Builder for RecordType.GEOPOINT,
			// otherwise the cast throws ClassCastException.
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.GEOPOINT));
			// optDouble's primitive result is boxed to fit the Double parameters, and the (float)
			// casts keep NaN as NaN, so missing keys stay non-finite and are omitted again on the
			// next write.
			builder.addLatitude(json.optDouble("lt"))
					.addLongitude(json.optDouble("lg"))
					.addSource(json.optString("s"))
					.addAccuracy((float) json.optDouble("a"))
					.addAge(json.optLong("ag"))
					.addAltitude(json.optDouble("alt"))
					.addBearing((float) json.optDouble("br"))
					.addSpeed((float) json.optDouble("sp"))
					.addTimeStamp(json.optLong("t"));

			record = builder.build();
		}
		return record;
	}
	
	
	public static class Builder extends Record.Builder
	{
		/**
		 * Numeric fields default to 0 when not set, so an unset latitude is written as 0.0 rather
		 * than left out.
		 */
		private double mLatitude;
		private double mLongitude;
		private float mAccuracy;
		private String mSource;
		private long mAge;
		private double mAltitude;
		private float mBearing;
		private float mSpeed;
		
		/**
		 * The argument must be non-null, since doubleValue() on null throws NullPointerException.
		 */
		public Builder addLatitude(Double latitude)
		{
			mLatitude = latitude.doubleValue();
			return this;
		}
		
		public Builder addLongitude(Double longitude)
		{
			mLongitude = longitude.doubleValue();
			return this;
		}
		
		public Builder addAccuracy(float accuracy)
		{
			mAccuracy = accuracy;
			return this;
		}
		
		public Builder addSource(String source)
		{
			mSource = source;
			return this;
		}

		public Builder addAge(long age)
		{
			mAge = age;
			return this;
		}
		
		public Builder addAltitude(double altitude)
		{
			mAltitude = altitude;
			return this;
		}
		
		public Builder addBearing(float bearing)
		{
			mBearing = bearing;
			return this;
		}
		
		public Builder addSpeed(float speed)
		{
			mSpeed = speed;
			return this;
		}
		
		@Override
        public GeoRecord build()
		{
			// Copies the builder's current values into a new record.
			return new GeoRecord(this);
		}
	}
}
