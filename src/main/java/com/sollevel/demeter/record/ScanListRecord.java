/*
 * Holds the network records seen in one scan and converts them to and from a JSON array, the form
 * ScanRecord stores under its sl key.
 */
package com.sollevel.demeter.record;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data Structure to deal with the list of neighbour networks 
 *
 */
public class ScanListRecord extends Record 
{
	/**
	 * Holds the same list object the builder was given, not a copy, so later changes to the list
	 * passed to addNetworkList show up in this record.
	 */
	private List<NetworkRecord> mNetworkRecordList = null;
	
	public ScanListRecord(Builder builder)
	{
		super(builder);
	
		this.mNetworkRecordList = builder.mNetworkRecordList;
	}
	
	public JSONArray getJSONArray()
	{
		JSONArray scanListJsonArray = new JSONArray();
		
		NetworkRecord networkRecord = null;
		
		for (int i = 0; i < mNetworkRecordList.size(); i++)
		{
			networkRecord = mNetworkRecordList.get(i);
			
			scanListJsonArray.put(networkRecord.getJSONObject());
		}
		
		return scanListJsonArray;
	}
	
	/**
	 * Returns null for a null or empty array, so a scan whose sl array is empty reads back with no
	 * scan list and is written again without an sl key.
	 */
	public static ScanListRecord fromJson(JSONArray array) {
		ScanListRecord scanListRecord = null;

		if (array != null && array.length() > 0) {
			
			Builder builder = (Builder) RecordFactory.createBuilder(RecordType.SCAN_LIST);
			List<NetworkRecord> list = new ArrayList<NetworkRecord>();
			
			for (int i = 0; i < array.length(); i++) {
				NetworkRecord networkRecord = NetworkRecord.fromJson(array.optJSONObject(i));
				list.add(networkRecord);
			}
			
			builder.addNetworkList(list);
			
			scanListRecord = builder.build();
		}
		return scanListRecord;
	}

	/**
	 * Because this returns null, Record.toJson and toEncoded return an empty string for this
	 * record.
	 */
	@Override
	public JSONObject getJSONObject() {
		// not used because ScanListRecords are serialized as an array inside ScanRecord
		return null;
	}

	public static class Builder extends Record.Builder
	{
		private List<NetworkRecord> mNetworkRecordList = null;
				
		public Builder()
		{
			mNetworkRecordList = new ArrayList<NetworkRecord>();
		}
		
		public Builder addNetworkList(List<NetworkRecord> networkRecordList)
		{
			this.mNetworkRecordList = networkRecordList;
			
			return this;
		}
		
		@Override
		public ScanListRecord build() 
		{
			return new ScanListRecord(this);
		}		
	}
}
