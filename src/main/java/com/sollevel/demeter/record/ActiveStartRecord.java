/*
 * Describes how an active session began: the network, device, scan and auth type in use, the
 * session id, connection source, decision source, connect reason, signal strength and a list of
 * Kronos responses. The Builder seeds sentinel defaults of -1 for the decision source and connect
 * reason and -130 for the signal strength. getJSONObject compares against the same sentinels to
 * leave those keys out, so each default and its check must change together.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveStartRecord extends Record {
	private NetworkRecord mActiveNetworkRec;
	private DeviceRecord mDeviceRecord;
	private String mBaseSessionId;
	private ScanRecord mScanRecord;
	private String mConnectionSource;
	/**
	 * signalStrength -130 does not reflect any signal strength value.
	 * It is added to indicate undefined int value
	 */
	private int mSignalStrength;
	private String mAuthType;
	/**
	 * Must be non-null. The Builder starts it as an empty list, and getJSONObject reads its size,
	 * so addKronosResponseList must not be given null.
	 */
	private List<KronosResponseRecord> mKronosResponseList;
	// Indicate the source used for connect decision
	private int mDecisionSource = -1;
	/**
	 * This field's default of 0 is always replaced by the builder's value, which itself defaults
	 * to -1.
	 */
	private int mConnectReason;
	
	private static String TAG = "ActiveStartRecord";
	
	public static class Builder extends Record.Builder<ActiveStartRecord> {
		private NetworkRecord mActiveNetworkRec;
		private DeviceRecord mDeviceRecord;
		private String mBaseSessionId;
		private ScanRecord mScanRecord;
		private String mConnectionSource;
		private String mAuthType;
		private List<KronosResponseRecord> mKronosResponseList;
		private int mDecisionSource = -1;
		private int mConnectReason = -1;
		private int mSignalStrength = -130;
		
		/**
		 * Starting with an empty list means a record with no Kronos responses serializes without a
		 * "kr" key instead of failing.
		 */
		public Builder() {
		    super();
		    mKronosResponseList = new ArrayList<KronosResponseRecord>();
		}
		
		public ActiveStartRecord.Builder addActiveNetworkRecord(NetworkRecord networkRecord) {
			mActiveNetworkRec = networkRecord;
			return this;
		}
		
		public ActiveStartRecord.Builder addDeviceRecord(DeviceRecord deviceRecord) {
			mDeviceRecord = deviceRecord;
			return this;
		}
		
		public ActiveStartRecord.Builder addScanRecord(ScanRecord scanRecord) {
			mScanRecord = scanRecord;
			return this;
		}
		
		public ActiveStartRecord.Builder addBaseSessionId(String sessionId) {
			mBaseSessionId = sessionId;
			return this;
		}
		
		public ActiveStartRecord.Builder addConnectionSource(String connectionSource) {
			mConnectionSource = connectionSource;
			return this;
		}
		
		public ActiveStartRecord.Builder addAuthType(String authType) {
			mAuthType = authType;
			return this;
		}
		
		public ActiveStartRecord.Builder addKronosResponseList(List<KronosResponseRecord> kronosResponseList) {
			mKronosResponseList = kronosResponseList;
			return this;
		}
		
		public ActiveStartRecord.Builder addDecisionSource(int connectionSelectionSource) {
			mDecisionSource = connectionSelectionSource;
			return this;
		}
		
		public ActiveStartRecord.Builder addWiFiConnectReason(int wifiConnectReason) {
			mConnectReason = wifiConnectReason;
			return this;
		}
		
		public ActiveStartRecord.Builder addSignalStrength(int signalStrength) {
			mSignalStrength = signalStrength;
			return this;
		}
		
		// Construct active start record
		public ActiveStartRecord build() {
			return new ActiveStartRecord(this);
		}
	}
	
	/**
	 * Takes every value from the builder, so the builder's sentinels, not the field initializers,
	 * decide what an unset field holds.
	 */
	public ActiveStartRecord(Builder builder) {
		super(builder);
		mActiveNetworkRec = builder.mActiveNetworkRec;
		mDeviceRecord = builder.mDeviceRecord;
		mScanRecord = builder.mScanRecord;
		mBaseSessionId = builder.mBaseSessionId;
		mConnectionSource = builder.mConnectionSource;
		mAuthType = builder.mAuthType;
		mKronosResponseList = builder.mKronosResponseList;
		mDecisionSource = builder.mDecisionSource;
		mConnectReason = builder.mConnectReason;
		mSignalStrength = builder.mSignalStrength;
	}
	
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// mTimeStamp comes from the base record and is written unconditionally.
			jsonObject.put("t", mTimeStamp);
			if (mActiveNetworkRec != null) {
				jsonObject.put("net", mActiveNetworkRec.getJSONObject());
			}
			// The session id here, and the connection source below, go through
			// StringUtil.null2Empty and are put unconditionally, unlike the optional keys that are
			// skipped by sentinel or null checks.
			jsonObject.put("bsid", StringUtil.null2Empty(mBaseSessionId));
			if (mScanRecord != null) {
				jsonObject.put("scan", mScanRecord.getJSONObject());
			}
			if (mDeviceRecord != null) {
				jsonObject.put("dv", mDeviceRecord.getJSONObject());
			}
			jsonObject.put("cs", StringUtil.null2Empty(mConnectionSource));
			if (mDecisionSource != -1) {
				jsonObject.put("ds", mDecisionSource);
			}
			if (mConnectReason != -1) {
			    jsonObject.put("cr", mConnectReason);
			}
			if (!StringUtil.isNullOrEmpty(mAuthType)) {
			    jsonObject.put("auth", mAuthType);
			}
			// For example, a builder never given a signal strength keeps -130 and writes no "ss",
			// while a value of -70 is written as is.
			if (mSignalStrength != -130) {
				jsonObject.put("ss", mSignalStrength);
			}
			// Responses are written in list order as a "kr" array, but only when at least one
			// exists.
			if (mKronosResponseList.size() > 0) {
			    Iterator<KronosResponseRecord> kronosIter = mKronosResponseList.iterator();
			    JSONArray krList = new JSONArray();
			    while (kronosIter.hasNext()) {
			        krList.put(kronosIter.next().getJSONObject());
			    }
			    jsonObject.put("kr", krList);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		
		return jsonObject;
	}
}
