/*
 * Holds one access point's SSID, BSSID, link speed, frequency and signal strength, filled through
 * the fluent Builder and turned into a JSON object with short keys. fromJson reverses
 * getJSONObject by reading the same keys back into a builder from RecordFactory, so the key names
 * in the two methods must stay in step.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessPointRecord extends Record {
	private String mSSID;
	private String mBSSID;
	private String mLinkSpeed;
	private String mFrequency;
	private long mSignalStrength;
	
	private final static String TAG = "AccessPointRecord";
	
	/**
	 * Builder class that builds a AccessPointRecord with specific data.
	 * 
	 */
	public static class Builder extends Record.Builder<AccessPointRecord> {
		private String mSSID;
		private String mBSSID;
		private String mLinkSpeed;
		private String mFrequency;
		private long mSignalStrength;
		
		public AccessPointRecord.Builder addSSID(String ssid) {
			mSSID = ssid;
			return this;
		}
		
		public AccessPointRecord.Builder addBSSID(String bssid) {
			mBSSID = bssid;
			return this;
		}
		
		public AccessPointRecord.Builder addLinkSpeed(String linkSpeed) {
			mLinkSpeed = linkSpeed;
			return this;
		}
		
		public AccessPointRecord.Builder addFrequency(String frequency) {
			mFrequency = frequency;
			return this;
		}
		
		public AccessPointRecord.Builder addSignalStrength(long signalStrength) {
			mSignalStrength = signalStrength;
			return this;
		}
				
		// Construct access point record
		public AccessPointRecord build () {
			return new AccessPointRecord(this);
		}
	}
	
	/**
	 * Copies every builder field as it is, so fields that were never set stay null, or 0 for the
	 * signal strength.
	 */
	public AccessPointRecord(Builder builder) {
		super(builder);
		mSSID = builder.mSSID;
		mBSSID = builder.mBSSID;
		mLinkSpeed = builder.mLinkSpeed;
		mFrequency = builder.mFrequency;
		mSignalStrength = builder.mSignalStrength; 
	}
	
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so an unset field leaves no
			// entry rather than a JSON null.
			jsonObject.put("s", mSSID);
			jsonObject.put("b", mBSSID);
			jsonObject.put("ls", mLinkSpeed);
			jsonObject.put("fc", mFrequency);
			jsonObject.put("ss", mSignalStrength);
		} catch (JSONException e) {
			// After a failed put, the puts that follow are skipped and the partly filled object is
			// still returned.
			Log.e(TAG, "JSONException: " + e.getMessage());
		}
		
		return jsonObject;
	}
	
	public static AccessPointRecord fromJson(JSONObject json) {
		if (json != null) {
			// The factory is asked for type RecordType.NETWORK and the result is cast, so that code
			// must keep yielding an AccessPointRecord.Builder or this line throws
			// ClassCastException.
			AccessPointRecord.Builder builder = (AccessPointRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK);
			builder.addSSID(json.optString("s")).
				addBSSID(json.optString("b")).
				addFrequency(json.optString("fc")).
				addSignalStrength(json.optLong("ss"));
			// optString gives an empty string for a missing key, so link speed is set only when a
			// value is present. For example, {"s":"x"} leaves it null, getJSONObject then omits
			// "ls", and the round trip keeps it absent. The other strings come back as empty
			// strings, and a missing "ss" comes back as 0.
			String s = json.optString("ls");
			if (!StringUtil.isNullOrEmpty(s)) {
				builder.addLinkSpeed(s);
			}
			return builder.build();
		} else {
			return null;
		}
	}
}
