/*
 * Represents one scan: a timestamp plus optional scan list, location, mobile and activity
 * sub-records, stored under the short keys t, sl, gp, mb and actr. getJSONObject and fromJson use
 * the same keys, and only the sub-records that are present get written. Instances come from
 * Builder, either filled in directly or through fromJson, which gets its builder from
 * RecordFactory.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanRecord extends Record 
{
	private static final String TAG = "OM.ScanRecord";
	
	private ScanListRecord mScanListRecord;
	private GeoRecord mGeoRecord;
	private MobileRecord mMobileRecord;
	private ActivityRecognitionRecord mActivityRecognitonRecord;
	
	public ScanRecord(Builder builder)
	{
		super(builder);
	
		this.mScanListRecord = builder.scanListRecord;
		this.mGeoRecord = builder.geoRecord;
		this.mMobileRecord = builder.mobileRecord;
		this.mActivityRecognitonRecord = builder.activityRecognitionRecord;
	}
	
	/**
	 * Only mTimeStamp is written; the start and end timestamps inherited from Record are not part
	 * of a scan's JSON. If a put throws, the error is logged and the object built so far is
	 * returned.
	 */
	@Override
	public JSONObject getJSONObject() 
	{

		JSONObject jsonObject = new JSONObject();
		
		try 
		{
			jsonObject.put("t", mTimeStamp);
			
			if (mScanListRecord != null)
			{
				jsonObject.put("sl", mScanListRecord.getJSONArray());
			}
			if (mGeoRecord != null)
			{
				jsonObject.put("gp", mGeoRecord.getJSONObject());
			}
			if (mMobileRecord != null)
			{
				jsonObject.put("mb", mMobileRecord.getJSONObject());
			}
			if (mActivityRecognitonRecord != null) {
				jsonObject.put("actr", mActivityRecognitonRecord.getJSONObject());
			}
		} 
		catch (JSONException e) 
		{
			Log.e(TAG, "JSONException:",  e.getMessage());
		}
		
		return jsonObject;
	}
	
	/**
	 * The argument must be non-null, since it is read directly. A missing t gives timestamp 0
	 * through optLong, and a missing gp, mb or actr key passes null to the matching fromJson. A
	 * missing or empty sl array leaves the scan list null.
	 */
	public static ScanRecord fromJson(JSONObject jsonObject) {
		ScanRecord scanRecord = null;
		
		Builder builder = (Builder) RecordFactory.createBuilder(RecordType.SCAN);
		
		builder.addTimeStamp(jsonObject.optLong("t"));
		
		builder.addGeoRecord(GeoRecord.fromJson(jsonObject.optJSONObject("gp")));
		
		builder.addMobileRecord(MobileRecord.fromJson(jsonObject.optJSONObject("mb")));
		
		builder.addActivityRecognitionRecord(ActivityRecognitionRecord.fromJson(jsonObject.optJSONObject("actr")));
		
		builder.addScanListRecord(ScanListRecord.fromJson(jsonObject.optJSONArray("sl")));
		
		scanRecord = builder.build();
		
		return scanRecord;
	}
	
	public static class Builder extends Record.Builder
	{		
		private ScanListRecord scanListRecord;
		private GeoRecord geoRecord;
		private MobileRecord mobileRecord;
		private ActivityRecognitionRecord activityRecognitionRecord;
		
		public Builder()
		{
			super();
		}
		
		public Builder addScanListRecord(ScanListRecord scanListRecord)
		{
			this.scanListRecord = scanListRecord;
			
			return this;
		}
		
		public Builder addGeoRecord(GeoRecord geoRecord) 
		{
			this.geoRecord = geoRecord;
			
			return this;
		}
		
		public Builder addMobileRecord(MobileRecord mobileRecord) 
		{
			this.mobileRecord = mobileRecord;
			
			return this;
		}
		
		public Builder addActivityRecognitionRecord(ActivityRecognitionRecord activityRecognitionRecord) {
			this.activityRecognitionRecord = activityRecognitionRecord;
			return this;
		}
		
		@Override
		public ScanRecord build() 
		{
			return new ScanRecord(this);
		}

	}
}
