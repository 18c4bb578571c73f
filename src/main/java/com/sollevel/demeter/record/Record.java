package com.sollevel.demeter.record;

import android.util.Base64;

import com.sollevel.util.Log;
import com.sollevel.util.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract super class to all the records 
 *
 */
public abstract class Record 
{
	private static String TAG = "OM.Record";

	protected long mTimeStamp;
	
	protected long mStartTimeStamp;
	protected long mEndTimeStamp;
	
	/**
	 * Copies the builder's timestamps, so any stamp never set on the builder stays 0.
	 */
	public Record(Builder builder)
	{
		this.mTimeStamp = builder.mTimeStamp;
		
		this.mStartTimeStamp = builder.mStartTimeStamp;
		this.mEndTimeStamp = builder.mEndTimeStamp;
	}
	
	/**
	 * May return null; toEncoded and toJson then return an empty string instead of a wrapped
	 * object.
	 */
	public abstract JSONObject getJSONObject();
	
	/**
	 * All timestamps default to 0 until set; each setter returns this so calls can be chained.
	 */
	public static abstract class Builder<T extends Record>
	{
		private long mTimeStamp = 0L; 
		private long mStartTimeStamp = 0L; 
		private long mEndTimeStamp = 0L; 
				
		public Builder()
		{
		}
		
		public Builder addTimeStamp(long timeStamp)
		{
			this.mTimeStamp = timeStamp;
			
			return this;
		}
		
		public Builder addStartTimeStamp(long startTimeStamp)
		{
			this.mStartTimeStamp = startTimeStamp;
			
			return this;
		}
		
		public Builder addEndTimeStamp(long endTimeStamp)
		{
			this.mEndTimeStamp = endTimeStamp;
			
			return this;
		}
		
		public abstract T build();
	}
	
	/**
	 * Wraps the record's JSON object under the given key, compresses it and
	 * encodes the result as a Base64 string.
	 * 
	 * @param uploadType - key under which the record JSON is placed
	 * @return a compressed, Base64 encoded json response, or an empty string
	 */
	public String toEncoded(String uploadType)
	{
		// Returned unchanged when uploadType is null or the record has no JSON object, so callers
		// get "" rather than null.
		String result = "";
		
		if (uploadType != null) {
			JSONObject resultJsonObj = new JSONObject(); 
			JSONObject recordJsonObj = getJSONObject();
			
			if (recordJsonObj != null) {
				try {
					// If put fails the error is only logged and an empty object is still
					// compressed and encoded.
					resultJsonObj.put(uploadType, recordJsonObj);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException:",  e.getMessage());
				}			
				
				Log.v(TAG, resultJsonObj); 			
				
				// NO_WRAP keeps the Base64 output on a single line with no line breaks inserted.
				result = Base64.encodeToString(ZipUtil.compress(resultJsonObj.toString()), Base64.NO_WRAP);
				
			}
		}
		
		return result; 
	}
	

	/**
	 * Same wrapping as toEncoded, without compression or encoding: for example {"<uploadType>":
	 * {...record...}}.
	 */
	public String toJson(String uploadType)
	{
		String result = "";
		if (uploadType != null) {
			JSONObject resultJsonObj = new JSONObject();
			JSONObject recordJsonObj = getJSONObject();
			
			if (recordJsonObj != null) {
				try {
					resultJsonObj.put(uploadType, recordJsonObj);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException:",  e.getMessage());
				}				
				result = resultJsonObj.toString(); 

			} 
		}
		
		return result; 
	}
}
