package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile network state: carrier number, radio technology, roaming flag and the registered
 * cells of each technology.
 */
public class MobileRecord extends Record
{
	private static final String TAG = "OM.MobileRecord";
	private int mRoamingValue;
	private String mRadioTechnology;
	private String mMobileCarrierNumber;
	private List<GSMRecord> mGsmRecords;
	private List<LteRecord> mLteRecords;
	private List<WcdmaRecord> mWcdmaRecords;
	private List<CDMARecord> mCdmaRecords;

	public MobileRecord(Builder builder)
	{
		super(builder);
		mRoamingValue = builder.mRoamingValue;
		mRadioTechnology = builder.mRadioTechnology;
		mMobileCarrierNumber = builder.mMobileCarrierNumber;
		// The builder's lists are kept, not copied, so later changes to them show in this record.
		mGsmRecords = builder.mGsmRecords;
		mLteRecords = builder.mLteRecords;
		mWcdmaRecords = builder.mWcdmaRecords;
		mCdmaRecords = builder.mCdmaRecords;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// rm is always written; rt and mcn only when set.
			obj.put("rm", mRoamingValue);
			if (mRadioTechnology != null) {
				obj.put("rt", mRadioTechnology);
			}
			if (mMobileCarrierNumber != null) {
				obj.put("mcn", mMobileCarrierNumber);
			}
			putList(obj, "gsm", mGsmRecords);
			putList(obj, "lte", mLteRecords);
			putList(obj, "wcdma", mWcdmaRecords);
			putList(obj, "cdma", mCdmaRecords);
		} catch (JSONException e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return obj;
	}

	/** Empty or null lists are left out. */
	private static void putList(JSONObject obj, String key, List<? extends Record> records) throws JSONException
	{
		if (records != null && !records.isEmpty()) {
			JSONArray array = new JSONArray();
			for (Record record : records) {
				if (record != null) {
					array.put(record.getJSONObject());
				}
			}
			obj.put(key, array);
		}
	}

	public static MobileRecord fromJson(JSONObject json)
	{
		MobileRecord record = null;
		if (json != null) {
			Builder builder = ((Builder) RecordFactory.createBuilder(RecordType.MOBILE));
			// The null fallback keeps absent strings null so they are left out again on output.
			builder.addRoamingValue(json.optInt("rm"))
					.addRadioTechnology(json.optString("rt", null))
					.addMobileCarrierNumber(json.optString("mcn", null));
			JSONArray array = json.optJSONArray("gsm");
			List<GSMRecord> gsm = new ArrayList<GSMRecord>();
			for (int i = 0; array != null && i < array.length(); i++) {
				// A non-object entry hands null to fromJson and its result is added unchecked;
				// LteRecord.fromJson returns null there, and putList skips null entries on output,
				// so such entries vanish after a round trip.
				gsm.add(GSMRecord.fromJson(array.optJSONObject(i)));
			}
			array = json.optJSONArray("lte");
			List<LteRecord> lte = new ArrayList<LteRecord>();
			for (int i = 0; array != null && i < array.length(); i++) {
				lte.add(LteRecord.fromJson(array.optJSONObject(i)));
			}
			array = json.optJSONArray("wcdma");
			List<WcdmaRecord> wcdma = new ArrayList<WcdmaRecord>();
			for (int i = 0; array != null && i < array.length(); i++) {
				wcdma.add(WcdmaRecord.fromJson(array.optJSONObject(i)));
			}
			array = json.optJSONArray("cdma");
			List<CDMARecord> cdma = new ArrayList<CDMARecord>();
			for (int i = 0; array != null && i < array.length(); i++) {
				cdma.add(CDMARecord.fromJson(array.optJSONObject(i)));
			}
			// All four lists are always set, empty when their key is missing, so a record read
			// back never holds a null list; putList leaves empty ones out.
			record = builder.addGsmRecords(gsm).addLteRecords(lte).addWcdmaRecords(wcdma)
					.addCdmaRecords(cdma).build();
		}
		return record;
	}

	public static class Builder extends Record.Builder
	{
		private int mRoamingValue;
		private String mRadioTechnology;
		private String mMobileCarrierNumber;
		private List<GSMRecord> mGsmRecords;
		private List<LteRecord> mLteRecords;
		private List<WcdmaRecord> mWcdmaRecords;
		private List<CDMARecord> mCdmaRecords;

		public Builder addRoamingValue(int roamingValue)
		{
			mRoamingValue = roamingValue;
			return this;
		}

		public Builder addRadioTechnology(String radioTechnology)
		{
			mRadioTechnology = radioTechnology;
			return this;
		}

		public Builder addMobileCarrierNumber(String mobileCarrierNumber)
		{
			mMobileCarrierNumber = mobileCarrierNumber;
			return this;
		}

		public Builder addGsmRecords(List<GSMRecord> gsmRecords)
		{
			mGsmRecords = gsmRecords;
			return this;
		}

		public Builder addLteRecords(List<LteRecord> lteRecords)
		{
			mLteRecords = lteRecords;
			return this;
		}

		public Builder addWcdmaRecords(List<WcdmaRecord> wcdmaRecords)
		{
			mWcdmaRecords = wcdmaRecords;
			return this;
		}

		public Builder addCdmaRecords(List<CDMARecord> cdmaRecords)
		{
			mCdmaRecords = cdmaRecords;
			return this;
		}

		@Override
		public MobileRecord build()
		{
			return new MobileRecord(this);
		}
	}
}
