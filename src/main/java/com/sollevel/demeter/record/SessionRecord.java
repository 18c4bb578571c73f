/*
 * Represents one session: start and end times, a base session id, a network record, lists of scan,
 * speed test, VPN and access point records, usage, device and location records, a rating and a
 * disconnect reason. getJSONObject writes these under short keys such as st, et, bsid, scans and
 * usg. fromJson reads the same keys back through each sub-record's own fromJson. fromJson can also
 * take cell usage and VPN records obtained separately and use them in place of the ones embedded
 * in the JSON. Instances are created only through Builder, since the constructor is private.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRecord extends Record
{
	private static final String TAG = "SessionRecord";

	private String mBaseSessionId; 
	private NetworkRecord mNetworkRecord; 
	private List<ScanRecord> mListScanRecord; 
	private List<SpeedRecord> mListSpeedRecord; 
	/**
	 * A value of -1 means no rating, and getJSONObject leaves out ra while it holds that value.
	 */
	private int mRating = -1; 
	private List<CellUsageRecord> mCellUsageRecords; 
	private WiFiUsageRecord mWiFiUsageRecord; 
	/**
	 * Defaults to 0 through the builder and is always written under dr.
	 */
	private int mDisconnectReason;
	private List<VpnRecord> mVpnRecordList;
	private DeviceRecord mDeviceRecord;
	private GeoRecord mGeoRecord;
	private List<AccessPointRecord> mAccessPointRecordList;
	
	private SessionRecord(Builder builder)
	{
		super(builder);
		
		this.mNetworkRecord = builder.networkRecord; 
		this.mBaseSessionId = builder.baseSessionId; 
		this.mListScanRecord = builder.listScanRecords; 
		this.mListSpeedRecord = builder.listSpeedRecords; 
		this.mRating = builder.rating; 
		this.mCellUsageRecords = builder.cellUsageRecord; 
		this.mWiFiUsageRecord = builder.wiFiUsageRecord; 
		this.mDisconnectReason = builder.disconnectReason; 
		this.mVpnRecordList = builder.vpnRecordList; 
		this.mDeviceRecord = builder.deviceRecord;
		this.mGeoRecord = builder.geoRecord;
		this.mAccessPointRecordList = builder.listAPRecords;
	}
	
	/**
	 * Builds the JSON representation of the session.
	 * 
	 * TODO: need validation to make sure all the required fields are there. 
	 * 
	 */
	@Override
	public JSONObject getJSONObject() 
	{
		JSONObject jsonObject = new JSONObject();
		
		try 
		{
			jsonObject.put("st", mStartTimeStamp);
			
			if (mNetworkRecord != null) {
				jsonObject.put("net", mNetworkRecord.getJSONObject());
			}
			
			// Written even when the id is empty; org.json's put removes the key when the value is
			// null, so bsid is absent only for a null id.
			jsonObject.put("bsid", mBaseSessionId);
			
			if (mListScanRecord != null) {
				JSONArray arrayScans = new JSONArray();
				for (int i = 0; i < mListScanRecord.size(); i++) {
					arrayScans.put(mListScanRecord.get(i).getJSONObject());
				}
				// A list that exists but is empty produces no key, so an empty scan list and a
				// null one serialize the same way; the speed, VPN and access point lists below
				// follow the same rule.
				if (arrayScans.length() > 0) 
					jsonObject.put("scans", arrayScans);
			}
			
			if (mListSpeedRecord != null) {
				JSONArray arraySpeeds = new JSONArray();
				for (int i = 0; i < mListSpeedRecord.size(); i++) {
					arraySpeeds.put(mListSpeedRecord.get(i).getJSONObject());
				}
				if (arraySpeeds.length() > 0) 
					jsonObject.put("spds", arraySpeeds);
			}
			if (mRating != -1) {
				jsonObject.put("ra", mRating);
			}
			
			// Wi-Fi and cell usage are combined into one UsageRecord under usg, which is written
			// when either is present; a null half is simply not set on the usage builder.
			if (mWiFiUsageRecord != null || mCellUsageRecords != null) {
				UsageRecord.Builder usageBuilder = (UsageRecord.Builder) RecordFactory.createBuilder(RecordType.USAGE_RECORD);
				if (mWiFiUsageRecord != null) {
					usageBuilder.setWifiUsageRecord(mWiFiUsageRecord);
				}
				if (mCellUsageRecords != null) {
					usageBuilder.setCellUsageRecord(mCellUsageRecords);
				}
				jsonObject.put("usg", usageBuilder.build().getJSONObject());
			}
			
			if (mVpnRecordList != null && mVpnRecordList.size() > 0) {
				JSONArray arrayVpns = new JSONArray();
				for (VpnRecord c: mVpnRecordList) {
					arrayVpns.put(c.getJSONObject());
				}
				jsonObject.put("vpns", arrayVpns);
			}
			
			if (mDeviceRecord != null) {
				jsonObject.put("dv", mDeviceRecord.getJSONObject());
			}
			
			if (mGeoRecord != null) {
				jsonObject.put("gp", mGeoRecord.getJSONObject());
			}
			
		    if (mAccessPointRecordList != null && mAccessPointRecordList.size() > 0) {
		    	JSONArray arrayAPs = new JSONArray();
		    	for(AccessPointRecord a: mAccessPointRecordList){
		    		arrayAPs.put(a.getJSONObject());
		    	}
		    	jsonObject.put("aps", arrayAPs);
		    }
			// dr and et are written last and unconditionally, so a session built with no end time
			// writes et as 0.
			jsonObject.put("dr", mDisconnectReason);
			jsonObject.put("et", mEndTimeStamp);
			
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e.getMessage());
		}
		
		return jsonObject;
	}

	/**
	 * Create SessionRecord from single JSON string
	 * 
	 * @param jsonObject
	 * @param uploaded_cellUsages : cell usage records that are uploaded as 
	 *                              separate lines in syslog feed 
	 * @param uploaded_vpns  : vpn records that are uploaded as separate
	 *                               lines in syslog feed
	 * @return
	 * @throws JSONException
	 */
	public static SessionRecord fromJson(JSONObject jsonObject, List<CellUsageRecord> uploaded_cellUsages, List<VpnRecord> uploaded_vpns) 
			throws JSONException {
		// A missing st or et reads as 0 through optLong. A missing bsid reads as an empty string
		// through optString, so it is written back as bsid "" rather than left out.
		SessionRecord sessionRecord = null;
		
		Builder builder = (Builder) RecordFactory.createBuilder(RecordType.SESSION);
		
		builder.addStartTimeStamp(jsonObject.optLong("st"))
		.addEndTimeStamp(jsonObject.optLong("et"));
		
		builder.addBaseSessionId(jsonObject.optString("bsid"));

		// getInt also accepts a numeric string such as "4", while a value like "good" throws and
		// leaves the rating at -1.
		try {
			// rating is optional; keep the default when it is absent or invalid
			builder.addRating(jsonObject.getInt("ra"));
		} catch(JSONException e) {
			
		}
		
		builder.addNetworkRecord(NetworkRecord.fromJson(jsonObject.optJSONObject("net")));

		builder.addScanRecords(getScanRecords(jsonObject.optJSONArray("scans")));

		builder.addSpeedRecords(getSpeedRecords(jsonObject.optJSONArray("spds")));
		
		builder.addAPRecords(getAPRecords(jsonObject.optJSONArray("aps")));
		
		// process session usage, if any
		JSONObject usage_jsonObject = jsonObject.optJSONObject("usg");
		// Usage is read only when a usg object exists. Without one, uploaded_cellUsages is ignored
		// and both usage fields stay null, so the rebuilt session writes no usg key.
		if (usage_jsonObject != null) {
			
			builder.addWiFiUsageRecord(WiFiUsageRecord.fromJson(usage_jsonObject.optJSONObject("wifiusg")));
			// use cell usage records uploaded as single record feed, if any
			if (uploaded_cellUsages == null) { 
				builder.addCellUsageRecord(CellUsageRecord.fromJson(usage_jsonObject.optJSONArray("cellusg")));
			} else {
				builder.addCellUsageRecord(uploaded_cellUsages);
			}
		} 
		
		// process VPN records
		// Individual VPN records are already uploaded in syslog feed - uploaded_vpns
		// Do not add redundant records or duplicate records
		if (uploaded_vpns == null || uploaded_vpns.size() == 0) 
		{
			// Entries of vpns that are not JSON objects are skipped, and an absent or empty array
			// leaves the VPN list null.
			JSONArray vpnJsonArray = jsonObject.optJSONArray("vpns");
			if (vpnJsonArray != null && vpnJsonArray.length() > 0) {
				List<VpnRecord> vpnRecordList = new  ArrayList<VpnRecord>();
				
				for (int j = 0; j < vpnJsonArray.length(); j++) {
					JSONObject vpnJsonObj = vpnJsonArray.optJSONObject(j);
					if (vpnJsonObj != null) {
						vpnRecordList.add(VpnRecord.fromJson(vpnJsonObj));
					}
				}
				builder.addVpnRecord(vpnRecordList);
			} 
		} else
			builder.addVpnRecord(uploaded_vpns);
		
		builder.addDeviceRecord(DeviceRecord.fromJson(jsonObject.optJSONObject("dv")));
		
		builder.addGeoRecord(GeoRecord.fromJson(jsonObject.optJSONObject("gp")));
		
		sessionRecord = builder.build();
		
		return sessionRecord;

	}

	/**
	 * getSpeedRecords, getScanRecords and getAPRecords each return null for a null or empty array,
	 * which matches getJSONObject leaving out the key for a null or empty list. Entries are
	 * converted in order, one record for each array index.
	 */
	private static List<SpeedRecord> getSpeedRecords(JSONArray array) {
		List<SpeedRecord> list = null;
		
		if (array != null && array.length() > 0) {
			list = new ArrayList<SpeedRecord>();
			
			for (int i = 0; i < array.length(); i++) {
				SpeedRecord speedRecord = SpeedRecord.fromJson(array.optJSONObject(i));
				list.add(speedRecord);
			}
		}
		
		return list;
	}
	
	private static List<ScanRecord> getScanRecords(JSONArray array) {
		List<ScanRecord> list = null;
		
		if (array != null && array.length() > 0) {
			list = new ArrayList<ScanRecord>();
			
			for (int i = 0; i < array.length(); i++) {
				ScanRecord scanRecord = ScanRecord.fromJson(array.optJSONObject(i));
				list.add(scanRecord);
			}
		}
		
		return list;
	}
	
	private static List<AccessPointRecord> getAPRecords(JSONArray array) {
		List<AccessPointRecord> list = null;
		
		if (array != null && array.length() > 0) {
			list = new ArrayList<AccessPointRecord>();
			
			for (int i = 0; i < array.length(); i++) {
				AccessPointRecord apRecord = AccessPointRecord.fromJson(array.optJSONObject(i));
				list.add(apRecord);
			}
		}
		
		return list;
	}
	
	/**
	 * Collects the session fields before build(). Every add method stores the reference it is
	 * given, so lists are shared with the caller rather than copied.
	 */
	public static class Builder extends Record.Builder
	{
	    private NetworkRecord networkRecord; 
	    private String baseSessionId; 
	    private List<ScanRecord> listScanRecords; 
	    private List<SpeedRecord> listSpeedRecords; 
	    /**
	     * Starts at -1 so that a session built without addRating writes no ra key.
	     */
	    private int rating = -1; 
	    private List<CellUsageRecord> cellUsageRecord; 
	    private WiFiUsageRecord wiFiUsageRecord;
	    private int disconnectReason;
	    private List<VpnRecord> vpnRecordList;
	    private DeviceRecord deviceRecord;
	    private GeoRecord geoRecord;
	    private List<AccessPointRecord> listAPRecords;
		
		public Builder()
		{
		}

		public Builder addNetworkRecord(NetworkRecord networkRecord) {
			this.networkRecord = networkRecord;
			return this;
		}

		public Builder addBaseSessionId(String baseSessionId) {
			this.baseSessionId = baseSessionId;
			return this;
		}

		public Builder addScanRecords(List<ScanRecord> listScanRecords) {
			this.listScanRecords = listScanRecords;
			return this;
		}

		public Builder addSpeedRecords(List<SpeedRecord> listSpeedRecords) {
			this.listSpeedRecords = listSpeedRecords;
			return this;
		}

		public Builder addRating(int rating) {
			this.rating = rating;
			return this;
		}

		public Builder addCellUsageRecord(List<CellUsageRecord> cellUsageRecord) {
			this.cellUsageRecord = cellUsageRecord;
			return this;
		}

		public Builder addWiFiUsageRecord(WiFiUsageRecord wiFiUsageRecord) {
			this.wiFiUsageRecord = wiFiUsageRecord;
			return this;
		}
		
		/**
		 * Sets the value written under dr; without this call it stays 0.
		 */
		public Builder addWiFiDisconnectReason(int disconnectReason) {
			this.disconnectReason = disconnectReason;
			return this;
		}
		
		public Builder addVpnRecord(List<VpnRecord> list) {
			this.vpnRecordList = list;
			return this;
		}
		
		public Builder addDeviceRecord(DeviceRecord deviceRecord) {
			this.deviceRecord = deviceRecord;
			return this;
		}
		
		public Builder addGeoRecord(GeoRecord geoRecord) {
			this.geoRecord = geoRecord;
			return this;
		}
		
		public Builder addAPRecords(List<AccessPointRecord> listAPRecords) {
			this.listAPRecords = listAPRecords;
			return this;
		}
		
		
		@Override
		public SessionRecord build() 
		{
			return new SessionRecord(this);
		}	
	}
}
