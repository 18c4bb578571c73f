package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Mobile data used over one period: bytes and packets each way, the radio technology and the
 * carrier, between the start and end timestamps.
 */
public class CellUsageRecord extends Record
{
	private static final String TAG = "OM.CellUsageRecord";
	private long mReceivedBytes;
	private long mTransferredBytes;
	private long mRxCounter;
	private long mTxCounter;
	private String mRadioTech;
	private String mCarrier;

	public CellUsageRecord(Builder builder)
	{
		super(builder);
		mReceivedBytes = builder.mReceivedBytes;
		mTransferredBytes = builder.mTransferredBytes;
		mRxCounter = builder.mRxCounter;
		mTxCounter = builder.mTxCounter;
		mRadioTech = builder.mRadioTech;
		mCarrier = builder.mCarrier;
	}

	public long getStartTimeStamp()
	{
		return mStartTimeStamp;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		try {
			// Both timestamps are always written; only the radio tech and carrier are optional.
			json.put("st", mStartTimeStamp);
			json.put("et", mEndTimeStamp);
			json.put("rxb", mReceivedBytes);
			json.put("txb", mTransferredBytes);
			json.put("rxc", mRxCounter);
			json.put("txc", mTxCounter);
			if (mRadioTech != null) {
				json.put("rt", mRadioTech);
			}
			if (mCarrier != null) {
				json.put("car", mCarrier);
			}
		} catch (JSONException e) {
			// A failing put is only logged; the object comes back with the keys written before it.
			Log.e(TAG, e.getMessage());
		}
		return json;
	}

	public static CellUsageRecord fromJson(JSONObject json)
	{
		CellUsageRecord record = null;
		if (json != null) {
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.CELL_USAGE_RECORD);
			// Absent counters and timestamps read back as 0.
			builder.setReceivedBytes(json.optLong("rxb"))
					.setTransferredBytes(json.optLong("txb"))
					.setRxCounter(json.optLong("rxc"))
					.setTxCounter(json.optLong("txc"))
					.setRadioTech(json.optString("rt", null))
					.setCarrier(json.optString("car", null))
					.addStartTimeStamp(json.optLong("st"))
					.addEndTimeStamp(json.optLong("et"));
			record = builder.build();
		}
		return record;
	}

	/** Returns null when the text is not a JSON object. */
	public static CellUsageRecord fromJson(String str)
	{
		try {
			return fromJson(new JSONObject(str));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	/** Entries that are not objects are skipped. */
	public static List<CellUsageRecord> fromJson(JSONArray array)
	{
		List<CellUsageRecord> records = new ArrayList<CellUsageRecord>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for a non-object entry and fromJson then returns null,
				// so the list never holds null and may be shorter than the array; a null array
				// gives an empty list.
				CellUsageRecord record = fromJson(array.optJSONObject(i));
				if (record != null) {
					records.add(record);
				}
			}
		}
		return records;
	}

	public static class Builder extends Record.Builder
	{
		private long mReceivedBytes;
		private long mTransferredBytes;
		private long mRxCounter;
		private long mTxCounter;
		private String mRadioTech;
		private String mCarrier;

		public Builder setReceivedBytes(long receivedBytes)
		{
			mReceivedBytes = receivedBytes;
			return this;
		}

		public Builder setTransferredBytes(long transferredBytes)
		{
			mTransferredBytes = transferredBytes;
			return this;
		}

		public Builder setRxCounter(long rxCounter)
		{
			mRxCounter = rxCounter;
			return this;
		}

		public Builder setTxCounter(long txCounter)
		{
			mTxCounter = txCounter;
			return this;
		}

		public Builder setRadioTech(String radioTech)
		{
			mRadioTech = radioTech;
			return this;
		}

		public Builder setCarrier(String carrier)
		{
			mCarrier = carrier;
			return this;
		}

		@Override
		public CellUsageRecord build()
		{
			return new CellUsageRecord(this);
		}
	}
}
