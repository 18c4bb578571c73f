/*
 * Gathers the parts of one active session into a single record and serializes them into one JSON
 * object: start, network, auth, speed tests, scans, location and disconnect reason. getJSONObject
 * asks each present sub-record for its own JSON and nests it under a short key. It leaves out
 * parts that are null or empty, and it finishes with the inherited end timestamp.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveRecord extends Record {
	private ActiveStartRecord mStartRecord;
	private NetworkRecord mNetworkRecord;
	private AuthRecord mAuthRecord;
	private List<SpeedRecord> mSpeedRecords;
	private List<ScanRecord> mScanRecords;
	private GeoRecord mGeoRecord;
	/**
	 * Written as "dr" unless it equals -1. The builder starts it at 0, so if
	 * addWiFiDisconnectReason is never called, a 0 is written.
	 */
	private int mDisconnectReason;
	
	private static String TAG = "OM.ActiveRecord";
	
	public static class Builder extends Record.Builder<ActiveRecord> {
		private ActiveStartRecord startRecord;
		private NetworkRecord networkRecord;
		private AuthRecord authRecord;
		private List<SpeedRecord> speedRecords;
		private GeoRecord geoRecord;
		private int disconnectReason;
		private List<ScanRecord> scanRecords;
		
		public ActiveRecord.Builder addActiveStartRecord(ActiveStartRecord activeStartRecord) {
			this.startRecord = activeStartRecord;
			return this;
		}
		
		public ActiveRecord.Builder addNetworkRecord(NetworkRecord networkRecord) {
			this.networkRecord = networkRecord;
			return this;
		}
		
		/**
		 * Stores the caller's list reference, so later changes to that list show up when the
		 * record is serialized.
		 */
		public ActiveRecord.Builder addSpeedTestRecord(List<SpeedRecord> speedTestRecord) {
		    this.speedRecords = speedTestRecord;
		    return this;
		}
		
		public ActiveRecord.Builder addAuthRecord(AuthRecord authRecord) {
		    this.authRecord = authRecord;
		    return this;
		}
		
		public Builder addGeoPointRecord(GeoRecord geoPointRecord) {
		    this.geoRecord = geoPointRecord;
		    return this;
		}
		
		public Builder addScanRecords(List<ScanRecord> scanRecords) {
		    this.scanRecords = scanRecords;
		    return this;
		}
		
		public Builder addWiFiDisconnectReason(int disconnectReason) {
		    this.disconnectReason = disconnectReason;
		    return this;
		}
		
		// Construct active record
		public ActiveRecord build () {
			return new ActiveRecord(this);
		}
	}
	
	public ActiveRecord(ActiveRecord.Builder builder) {
		super(builder);
		mStartRecord = builder.startRecord;
		mNetworkRecord = builder.networkRecord;
		mAuthRecord = builder.authRecord;
		mScanRecords = builder.scanRecords;
		mGeoRecord = builder.geoRecord;
		mSpeedRecords = builder.speedRecords;
		mDisconnectReason = builder.disconnectReason;
	}
	
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (mStartRecord != null) {
				jsonObject.put("start", mStartRecord.getJSONObject());
			}
			if (mNetworkRecord != null) {
				jsonObject.put("net", mNetworkRecord.getJSONObject());
			}
			if (mAuthRecord != null) {
				jsonObject.put("auth", mAuthRecord.getJSONObject());
			}
			// Every element must be non-null, because each one is asked for its JSON. A non-null
			// but empty list adds no "spds" key.
			if (mSpeedRecords != null) {
				JSONArray jsonArray = new JSONArray();
				for (SpeedRecord speedRecord: mSpeedRecords) {
					jsonArray.put(speedRecord.getJSONObject());
				}
				if (jsonArray.length() > 0) {
					jsonObject.put("spds", jsonArray);
				}
			}
			if (mGeoRecord != null) {
				jsonObject.put("gp", mGeoRecord.getJSONObject());
			}
			if (mDisconnectReason != -1) {
				jsonObject.put("dr", mDisconnectReason);
			}
			// Same rule as the speeds: an empty list adds no "scans" key. A null list only logs an
			// error, and serialization continues.
			if (mScanRecords != null) {
				JSONArray jsonArray = new JSONArray();
				for (int i=0; i<mScanRecords.size(); i++) {
					jsonArray.put(mScanRecords.get(i).getJSONObject());
				}
				if (jsonArray.length() > 0) {
					jsonObject.put("scans", jsonArray);
				}
			} else {
				Log.e(TAG, "scan records null");
			}
			jsonObject.put("et", mEndTimeStamp);
		} catch (JSONException e) {
			// A JSONException skips the puts that follow it, including "et", and the object built
			// so far is returned.
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		
		return jsonObject;
	}
}
