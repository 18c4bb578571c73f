/*
 * Holds one device description (install, product, OS, profile, network and permission values),
 * assembled through the nested Builder and converted to and from a flat JSON object with short
 * keys. getJSONObject writes most strings with null turned into an empty string. It leaves out
 * empty preference-profile values and writes "-1" for an absent network name. fromJson reads the
 * same keys back through the builder obtained from RecordFactory for RecordType.DEVICE. Because
 * optString returns "" for a missing key, a missing "ppid" or "dsuid" reloads as an empty string
 * rather than the builder's "-1" default.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRecord extends Record
{
	private String mInstallId;
	private String mProductName;
	private String mProductVersion;
	private String mLanguage;
	private String mOS;
	private String mOSVersion;
	private String mProfileId;
	private String mProfileVersion;
	private String mNetworkName;
	/**
	 * -1 marks an unknown carrier number; it stays -1 when the builder received empty or
	 * unparsable input.
	 */
	private long mMobCarrierNum = -1;
	private String mManufacturerName;
	private String mModel;
	private String mSDKVersion;
	private String mApplicationId;
	private String mPreferenceProfileId;
	private String mPreferenceProfileVersion;
	private String mPreferenceProfileName;
	private String mPreferenceProfileType;
	private int mLocationPermission = 0;
	private String mHotspotUUID = "-1";
	private int mWhiteBatteryOptimization = 0;
	
	private static String TAG = "DeviceRecord";

	/**
	 * Private, so instances come only from Builder.build; each builder value is copied here, so
	 * later builder calls do not change a built record.
	 */
	private DeviceRecord(Builder builder) 
	{
		super(builder);
		this.mOS = builder.os;
		this.mOSVersion = builder.osVersion;
		this.mInstallId = builder.installId;
		this.mProductName = builder.productName;
		this.mProductVersion = builder.productVersion;
		this.mLanguage = builder.language;
		this.mProfileId = builder.profileId;
		this.mProfileVersion = builder.profileVersion;
		this.mNetworkName = builder.networkName;
		this.mMobCarrierNum = builder.mobCarrierNum;
		this.mManufacturerName = builder.manufacturerName;
		this.mModel = builder.model;
		this.mSDKVersion = builder.sdkVersion;
		this.mApplicationId = builder.applicationId;
		this.mPreferenceProfileId = builder.preferenceProfileId;
		this.mPreferenceProfileName = builder.preferenceProfileName;
		this.mPreferenceProfileVersion = builder.preferenceProfileVersion;
		this.mPreferenceProfileType = builder.preferenceProfileType;
		this.mLocationPermission = builder.locationPermission;
		this.mHotspotUUID = builder.hotspotUUID;
		this.mWhiteBatteryOptimization = builder.whiteBatteryOptimization;
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// The timestamp comes from the Record base, set through addTimeStamp on the base
			// builder.
			obj.put("t", mTimeStamp);
			obj.put("iid", StringUtil.null2Empty(mInstallId));
			obj.put("mfg", StringUtil.null2Empty(mManufacturerName));
			obj.put("ml", StringUtil.null2Empty(mModel));
			obj.put("pn", StringUtil.null2Empty(mProductName));
			obj.put("pv", StringUtil.null2Empty(mProductVersion));
			obj.put("lang", StringUtil.null2Empty(mLanguage));
			obj.put("os", StringUtil.null2Empty(mOS));
			obj.put("osv", StringUtil.null2Empty(mOSVersion));
			obj.put("plid", StringUtil.null2Empty(mProfileId));
			obj.put("plv", StringUtil.null2Empty(mProfileVersion));
			// Preference-profile keys are present only when non-empty, so an empty or null value
			// is absent from the JSON and reloads as "".
			if (!StringUtil.isNullOrEmpty(mPreferenceProfileId)) {
				obj.put("ppid", mPreferenceProfileId);
			}
			if (!StringUtil.isNullOrEmpty(mPreferenceProfileVersion)) {
				obj.put("ppv", mPreferenceProfileVersion);
			}
			if (!StringUtil.isNullOrEmpty(mPreferenceProfileName)) {
				obj.put ("ppn", mPreferenceProfileName);
			}
			if (!StringUtil.isNullOrEmpty(mPreferenceProfileType)) {
				obj.put("ppt", mPreferenceProfileType);
			}
			obj.put("sdkv", StringUtil.null2Empty(mSDKVersion));
			obj.put("apid", StringUtil.null2Empty(mApplicationId));
			obj.put("lp", mLocationPermission);
			obj.put("wbo", mWhiteBatteryOptimization);
			// Written as-is, without the null-to-empty substitution used for the strings above.
			obj.put("dsuid", mHotspotUUID);
			// An absent network name is written as "-1"; on reload optString returns "-1", which
			// is non-empty, so later round trips keep "-1" rather than going back to empty.
			if (!StringUtil.isNullOrEmpty(mNetworkName)) {
				obj.put("n", mNetworkName);
			} else {
				obj.put("n", "-1");
			}
			// Stored as a number, -1 when unknown; fromJson reads it back as a string and reparses
			// it.
			obj.put("mcn", mMobCarrierNum);
		} catch (JSONException e) {
			// On failure the keys already put are still returned.
			Log.e(TAG, "JSONException: " + e.getMessage());
		}
		return obj;
	}

	public static DeviceRecord fromJson(JSONObject json) 
	{
		// Requires the factory to return a DeviceRecord.Builder for RecordType.DEVICE, otherwise
		// the cast throws ClassCastException.
		Builder builder = (DeviceRecord.Builder) RecordFactory.createBuilder(RecordType.DEVICE);
		// A missing "t" reads as 0.
		builder.addTimeStamp(json.optLong("t"));
		builder.addInstallId(json.optString("iid"));
		builder.addManufacturerName(json.optString("mfg"));
		builder.addModelName(json.optString("ml"));
		builder.addProductName(json.optString("pn"));
		builder.addProductVersion(json.optString("pv"));
		builder.addLanguage(json.optString("lang"));
		builder.addOS(json.optString("os"));
		builder.addOSVersion(json.optString("osv"));
		builder.addProfileId(json.optString("plid"));
		builder.addProfileVersion(json.optString("plv"));
		// A missing "ppid" yields "", which overrides the builder's "-1" default, so the reloaded
		// record omits "ppid".
		builder.addPreferenceProfileId(json.optString("ppid"));
		builder.addPreferenceProfileVersion(json.optString("ppv"));
		builder.addPreferenceProfileName(json.optString("ppn"));
		builder.addPreferenceProfileType(json.optString("ppt"));
		builder.addSdkVersion(json.optString("sdkv"));
		builder.addApplicationId(json.optString("apid"));
		builder.addNetworkName(json.optString("n"));
		// Read as a string so the builder's parser handles it: 310260 becomes "310260" and then
		// 310260L, while a missing key gives "" and leaves -1.
		builder.addMobileCarrierNumber(json.optString("mcn"));
		// Missing "lp" and "wbo" read as 0, matching the builder defaults.
		builder.addLocationPermissionInfo(json.optInt("lp"));
		builder.addWhiteBatteryInfo(json.optInt("wbo"));
		builder.addHotspotUUID(json.optString("dsuid"));
		return builder.build();
	}
	
	/**
	 * Collects values for one DeviceRecord; every add method overwrites its field and returns this
	 * so calls can be chained in any order.
	 */
	public static class Builder extends Record.Builder 
	{
		private String installId;
		private String productName;
		private String productVersion;
		private String language;
		private String os;
		private String osVersion;
		private String profileId;
		private String profileVersion;
		private String networkName;
		private long mobCarrierNum = -1;
		private String manufacturerName;
		private String model;
		private String sdkVersion;
		private String applicationId;
		/**
		 * The "-1" default matters only when addPreferenceProfileId is never called; then
		 * getJSONObject writes "ppid":"-1".
		 */
		private String preferenceProfileId = "-1";
		private String preferenceProfileVersion;
		private String preferenceProfileName;
		private String preferenceProfileType;
		/**
		 * These three are public, so they can be set directly as well as through their add
		 * methods.
		 */
		public int locationPermission = 0;
		public String hotspotUUID = "-1";
		public int whiteBatteryOptimization = 0;
	
		
		public Builder addInstallId(String installId) {
			this.installId = installId;
			return this;
		}

		public Builder addProductName(String productName) {
			this.productName = productName;
			return this;
		}

		public Builder addProductVersion(String productVersion) {
			this.productVersion = productVersion;
			return this;
		}

		public Builder addLanguage(String language) {
			this.language = language;
			return this;
		}

		public Builder addOS(String os) {
			this.os = os;
			return this;
		}

		public Builder addOSVersion(String osVersion) {
			this.osVersion = osVersion;
			return this;
		}

		public Builder addProfileId(String profileId) {
			this.profileId = profileId;
			return this;
		}

		public Builder addProfileVersion(String profileVersion) {
			this.profileVersion = profileVersion;
			return this;
		}

		public Builder addNetworkName(String networkName) {
			this.networkName = networkName;
			return this;
		}
	
		/**
		 * Parses a decimal long; null or empty input keeps the current value, and non-numeric
		 * input such as "abc" is logged and also keeps it, so the default stays -1.
		 */
		public Builder addMobileCarrierNumber(String mcn) {
			if (!StringUtil.isNullOrEmpty(mcn)) {
				try {
					this.mobCarrierNum = Long.parseLong(mcn);
				} catch (NumberFormatException e) {
					Log.e(TAG, "incorrect mcn: ", mcn);
				}
			}
			return this;
		}

		public Builder addManufacturerName(String manufacturerName) {
			this.manufacturerName = manufacturerName;
			return this;
		}

		public Builder addModelName(String modelName) {
			this.model = modelName;
			return this;
		}
		
		public Builder addSdkVersion(String sdkVersion) {
			this.sdkVersion = sdkVersion;
			return this;
		}
		
		public Builder addApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}
		
		public Builder addPreferenceProfileId(String profileId) {
			this.preferenceProfileId = profileId;
			return this;
		}
		
		public Builder addPreferenceProfileVersion(String profileVersion) {
			this.preferenceProfileVersion = profileVersion;
			return this;
		}
		
		public Builder addPreferenceProfileName(String profileName) {
			this.preferenceProfileName = profileName;
			return this;
		}
		
		public Builder addPreferenceProfileType(String profileType) {
			this.preferenceProfileType = profileType;
			return this;
		}
		
		public Builder addLocationPermissionInfo(int  locationPermission) {
			this.locationPermission = locationPermission;
			return this;
		}
		
		public Builder addHotspotUUID(String hotspotUUID) {
			this.hotspotUUID = hotspotUUID;
			return this;
		}
		
		public Builder addWhiteBatteryInfo(int whiteBatteryOptimization) {
			this.whiteBatteryOptimization = whiteBatteryOptimization;
			return this;
		}
		
		@Override
		public DeviceRecord build() 
		{
			// Copies the builder's current values; the builder can be changed and built again.
			return new DeviceRecord(this);
		}
	}
}
