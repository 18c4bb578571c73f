package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One WiFi network (access point) as seen or used: SSID, BSSID, security, frequency, signal,
 * hidden flag, link speed, the reason it was not connected and its best auth type.
 */
public class NetworkRecord extends Record
{
	private static final String TAG = "OM.NetworkRecord";
	private String mSsid;
	private String mBssid;
	private String mSecurity;
	private String mFrequency;
	private int mSignalStrength;
	private boolean mHidden;
	private String mLinkSpeed;
	private int mNoConnectReason;
	private String mAuthType;

	public NetworkRecord(Builder builder)
	{
		super(builder);
		mSsid = builder.mSsid;
		mBssid = builder.mBssid;
		mSecurity = builder.mSecurity;
		mFrequency = builder.mFrequency;
		mSignalStrength = builder.mSignalStrength;
		mHidden = builder.mHidden;
		mLinkSpeed = builder.mLinkSpeed;
		mNoConnectReason = builder.mNoConnectReason;
		mAuthType = builder.mAuthType;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// String fields are put even when null; org.json removes the key for a null value, so
			// an unset field is simply absent and reads back as null through optString's null
			// fallback.
			obj.put("s", mSsid);
			obj.put("b", mBssid);
			obj.put("st", mSecurity);
			obj.put("fc", mFrequency);
			// ss and ncr are always written and fall back to 0 when absent on reading.
			obj.put("ss", mSignalStrength);
			// Stored as 1 or 0; fromJson treats only 1 as true, so any other number or a missing
			// key reads as false.
			obj.put("h", mHidden ? 1 : 0);
			obj.put("ls", mLinkSpeed);
			obj.put("ncr", mNoConnectReason);
			obj.put("at", mAuthType);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		return obj;
	}

	public static NetworkRecord fromJson(JSONObject json)
	{
		NetworkRecord record = null;
		if (json != null) {
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.NETWORK);
			record = builder.addSSID(json.optString("s", null))
					.addBSSID(json.optString("b", null))
					.addSecurity(json.optString("st", null))
					.addFrequency(json.optString("fc", null))
					.addSignalStrength(json.optInt("ss"))
					.addHidden(json.optInt("h") == 1)
					.addLinkSpeed(json.optString("ls", null))
					.addNoConnectReason(json.optInt("ncr"))
					.addAuthType(json.optString("at", null))
					.build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private String mSsid;
		private String mBssid;
		private String mSecurity;
		private String mFrequency;
		private int mSignalStrength;
		private boolean mHidden;
		private String mLinkSpeed;
		private int mNoConnectReason;
		private String mAuthType;

		public Builder addSSID(String ssid)
		{
			mSsid = ssid;
			return this;
		}

		public Builder addBSSID(String bssid)
		{
			mBssid = bssid;
			return this;
		}

		public Builder addSecurity(String security)
		{
			mSecurity = security;
			return this;
		}

		public Builder addFrequency(String frequency)
		{
			mFrequency = frequency;
			return this;
		}

		public Builder addSignalStrength(int signalStrength)
		{
			mSignalStrength = signalStrength;
			return this;
		}

		public Builder addHidden(boolean hidden)
		{
			mHidden = hidden;
			return this;
		}

		public Builder addLinkSpeed(String linkSpeed)
		{
			mLinkSpeed = linkSpeed;
			return this;
		}

		public Builder addNoConnectReason(int noConnectReason)
		{
			mNoConnectReason = noConnectReason;
			return this;
		}

		public Builder addAuthType(String authType)
		{
			mAuthType = authType;
			return this;
		}

		@Override
		public NetworkRecord build()
		{
			return new NetworkRecord(this);
		}
	}
}
