package com.sollevel.data;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.SMCAIMParams;
import com.fendatro.smartconnect.SMCQoEParams;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

/**
 * Holds one preference profile's identity and tuning values. Identity and type are fixed at
 * construction; the rest are set afterwards by setters, and unset ints stay 0, unset objects null.
 */
public class PreferenceProfile implements ISMCPreferenceProfile
{
    private static final String TAG = "ISMCPreferenceProfile";
    
    // preference type values
    private static final String TYPE_ABC = "alwaysBestConnected";
    private static final String TYPE_WIFI_FIRST = "wifiFirst";
    
    // speed test mode values
    private static final String SPEED_TEST_LATENCY = "latency";
    private static final String SPEED_TEST_FULL = "full";
    private static final String SPEED_TEST_MINI = "mini";
    
	/**
	 * Identity fields are final, so a copy is the only way to carry them into a new instance.
	 */
	private final String mID;
	private final String mVersion;
	private final String mName;
	private final String mDescription;
	private final EnumPreferenceType mType;
    /** The original XML string value for preference type */
	private final String mStrType;
    /* Blacklist period (in minutes) after QoE of a profile is 
     * evaluated poor during a probe test
     */
	private int mBlackListPeriod;
    /* Blacklist period (in minutes) after QoE of a profile is 
     * evaluated poor due to rebalancing triggered by motion
     */	
	private int mBlacklistQoETooLowPeriod;	
    /* Minimum period of time (in minutes) that an AP has an RSSI above 
     * the MinConnectRanking before it is eligible to be connected to
     */	
	private int mDefaultConnectLagTime;
    /* RSSI threshold for disconnecting from an AP */	
	private int mDefaultDisconnectRSSIThreshold;
    /* RSSI threshold for connecting to an AP */	
	private int mDefaultConnectRSSIThreshold;
    /* 
     * How much RSSI lag time (minutes) should be allowed before 
     * disconnecting from an AP
     */	
	private int mDefaultRSSIDisconnectLagTime;
	/*
	 * The maximum interval (minutes) between updates if no 
	 * rebalancing conditions are met 
	 */
	private int mMaxUpdateInterval;
    /* For a higher ranking network to be eligible to be 
     * connected to it must exceed this ranking threshold
     */	
	private int mMinConnectRanking;	
	private boolean mIsQoECheckWiFiEnabled;
    /* The interval (minutes) between repeated QoE tests after the 
     * initial QoE test succeds and the expiration time for the next QoE test
     */
	private int mQoECheckIntervalWiFi;
    private boolean mIsPerformSpeedTestOnBearerChange;	
    /* The interval (minutes) after which we should re-run QoE test */
	private int mQoECacheCellular;
	private static final int DEFAULT_CELLULAR_LATENCY_PERCENTAGE = 90;

	/**
	 * Defaults to 90 so a profile that never receives a value still reports a usable percentage.
	 */
	private int mCellularLatencyPercentage = DEFAULT_CELLULAR_LATENCY_PERCENTAGE;
	
	/* minutes after which a disconnected network will be available for reconnection */
	private int mReconnectionTimeout;	
	/* frequency for default update server updates */
	private int mUpdateInterval;
	/* preferred update medium (network for server updates) */
	private String mUpdateMedia;
    /* true if the client should track motion of the device */
	private boolean mIsMotionTrackingEnabled;
    /* The flags indicate what values to look for as motion indicators */
	private int mMotionTrackingFlag;
    /* controls whether Aggregators will require a POI probe to 
     * complete successfully before considering an AP
     */	
	private boolean mIsWiFiPOIEnable;
    /* defines how far an AP can go beyond its expected geo-fence 
     * boundary before it is considered to be outside its geo-fence
     */	
	private int mPOIGeoFenceRadius;
    /* defines the maximum number of APs with geo-fence probe URLs 
     * that can be attempted for connecting to in parallel
     */	
	private int mPOIMaxGeoFences;
	private boolean mIsActiveInterfaceMonitoring;
	 
	/**
	 * Set to NONE by the plain constructor; the setters never yield NONE, so NONE means the mode
	 * was never configured.
	 */
	private EnumSpeedTestMode mSpeedTestModeOnWiFi; 
 	private EnumSpeedTestMode mSpeedTestModeOnCellular;
	
	private SMCQoEParams mQoEParamsWiFi;
	private SMCQoEParams mQoEParamsCellular;
	
	/**
	 * The copy constructor shares these parameter objects with the source rather than copying
	 * them, so changes to one are seen by both.
	 */
	private SMCAIMParams mAIMWiFi;
	private SMCAIMParams mAIMCellular;	 
	
	/**
	 * This function is for copy Constructor.
	 * 
	 * @param aPreferenceProfile PreferenceProfile instance
	 */
	PreferenceProfile(PreferenceProfile aPreferenceProfile) 
	{
		// Every field has to be listed here; a new field that is left out is silently reset to its
		// default in copies.
		mID =  aPreferenceProfile.getID();
		mVersion = aPreferenceProfile.getVersion();
		mName = aPreferenceProfile.getName();
		mDescription = aPreferenceProfile.getDescription();
		mType = aPreferenceProfile.getType();
		mStrType = aPreferenceProfile.getStrType();
		
		mBlackListPeriod = aPreferenceProfile.getBlackListPeriod();
		mBlacklistQoETooLowPeriod = aPreferenceProfile.getBlacklistQoETooLowPeriod();
		mDefaultConnectLagTime = aPreferenceProfile.getDefaultConnectLagTime();
		mDefaultConnectRSSIThreshold = aPreferenceProfile.getDefaultConnectRSSIThreshold();
		mMinConnectRanking = aPreferenceProfile.getMinConnectRanking();
		// The QoE parameter objects are shared with the source profile, not duplicated.
		mQoEParamsCellular = aPreferenceProfile.getQoECellularParam();
		mQoEParamsWiFi = aPreferenceProfile.getQoEWiFiParam();
		
		mDefaultDisconnectRSSIThreshold = aPreferenceProfile.getDefaultDisconnectRSSIThreshold();
		mDefaultRSSIDisconnectLagTime = aPreferenceProfile.getDefaultRSSIDisconnectLagTime();
		mMaxUpdateInterval = aPreferenceProfile.getMaxUpdateInterval();
		mIsQoECheckWiFiEnabled = aPreferenceProfile.getIsQoECheckWiFi();
		mQoECheckIntervalWiFi = aPreferenceProfile.getQoECheckIntervalWiFi();
		mIsPerformSpeedTestOnBearerChange = aPreferenceProfile.getPerformSpeedTestOnBearerChangeFlag();
		mQoECacheCellular = aPreferenceProfile.getQoECacheIntervalCellular();
		
		mReconnectionTimeout = aPreferenceProfile.getReconnectionTimeout();

		mUpdateInterval = aPreferenceProfile.getUpdateInterval();
		mUpdateMedia = aPreferenceProfile.getUpdateMedia();
		mIsMotionTrackingEnabled = aPreferenceProfile.getIsMotionTrackingEnabled();
		mMotionTrackingFlag = aPreferenceProfile.getMotionFlag();
		
		mIsWiFiPOIEnable = aPreferenceProfile.getIsWiFiPOIEnable();
		mPOIGeoFenceRadius = aPreferenceProfile.getPOIGeoFenceRadius();
		mPOIMaxGeoFences = aPreferenceProfile.getPOIMaxGeoFences();
		
		mSpeedTestModeOnWiFi = aPreferenceProfile.getSpeedTestModeOnWiFi(); 
		mSpeedTestModeOnCellular = aPreferenceProfile.getSpeedTestModeOnCellular();	
		
		mAIMWiFi = aPreferenceProfile.getAIMForWiFi();
		mAIMCellular = aPreferenceProfile.getAIMForCellular();
		
		// Copied as stored, so the 0-to-default substitution in the setter is not applied again.
		mCellularLatencyPercentage = aPreferenceProfile.getCellularLatencyPercentage();
		mIsActiveInterfaceMonitoring = aPreferenceProfile.getIsActiveInterfaceMonitoring();
	}
	
	/**
	 * This function is for generic Constructor.
	 * 
	 * @param aID profile id
	 * @param aVersion profile version
	 * @param aName profile name
	 * @param aDescription profile description
	 * @param aType preference type string
	 */
	PreferenceProfile(String aID, String aVersion, String aName, String aDescription, String aType) 
	{	
		mID = aID;
		mVersion = aVersion;
		mName = aName;
		mDescription = aDescription;
		// The raw string is kept, so an unknown value such as "foo" still reports "foo" while the
		// type reads as WIFI_FIRST.
		mStrType = aType;
		
		// Only an exact, case-sensitive "alwaysBestConnected" selects ALWAYS_BEST_CONNECTED; null,
		// empty and anything else fall back to WIFI_FIRST.
		if (!StringUtil.isNullOrEmpty(aType) && aType.equals(TYPE_ABC)) 
			mType = EnumPreferenceType.ALWAYS_BEST_CONNECTED;
		else 
			mType = EnumPreferenceType.WIFI_FIRST;		
		
		// Both modes start as NONE until the matching setter is called.
		mSpeedTestModeOnWiFi = EnumSpeedTestMode.NONE; 
		mSpeedTestModeOnCellular = EnumSpeedTestMode.NONE;
	}	
		
	public String getID() 
	{
		return mID;
	}

	public String getVersion()
	{
		return mVersion;
	}

	public String getName() 
	{
		return mName;
	}

	public String getDescription() 
	{
		return mDescription;
	}

	public EnumPreferenceType getType() 
	{
		return mType;
	}
	
	public int getBlackListPeriod() 
	{
		return mBlackListPeriod;
	}
	
	public int getBlacklistQoETooLowPeriod() 
	{
		return mBlacklistQoETooLowPeriod;
	}
	
	public int getDefaultConnectLagTime() 
	{
		return mDefaultConnectLagTime;
	}
	
	public int getDefaultDisconnectRSSIThreshold() 
	{
		return mDefaultDisconnectRSSIThreshold;
	}
	
	public int getDefaultConnectRSSIThreshold() 
	{
		return mDefaultConnectRSSIThreshold;
	}
	
	public int getDefaultRSSIDisconnectLagTime() 
	{
		return mDefaultRSSIDisconnectLagTime;
	}

	public int getMaxUpdateInterval()
	{
		return mMaxUpdateInterval;
	}
	
	public int getMinConnectRanking() 
	{
		return mMinConnectRanking;
	}
	
	public boolean getIsQoECheckWiFi() 
	{
		return mIsQoECheckWiFiEnabled;
	}
	
	public int getQoECheckIntervalWiFi() 
	{
		return mQoECheckIntervalWiFi;
	}
	
	public boolean getPerformSpeedTestOnBearerChangeFlag() 
	{
		return mIsPerformSpeedTestOnBearerChange;
	}
	
	public int getQoECacheIntervalCellular() 
	{
		return mQoECacheCellular;
	}
	
	public int getReconnectionTimeout() 
	{
		return mReconnectionTimeout;
	}
	
	public int getUpdateInterval() 
	{
		return mUpdateInterval;
	}
	
	public boolean getIsMotionTrackingEnabled() 
	{
		return mIsMotionTrackingEnabled;
	}
	
	public int getMotionFlag() 
	{
		return mMotionTrackingFlag;
	}
	
	public boolean getIsWiFiPOIEnable() 
	{
		return mIsWiFiPOIEnable;
	}
	
	public int getPOIGeoFenceRadius() 
	{
		return mPOIGeoFenceRadius;
	}
	
	public int getPOIMaxGeoFences() 
	{
		return mPOIMaxGeoFences;
	}
	
	public String getUpdateMedia() 
	{
		return mUpdateMedia;
	}

	public EnumSpeedTestMode getSpeedTestModeOnWiFi() 
	{
		return mSpeedTestModeOnWiFi;
	}
	
	public EnumSpeedTestMode getSpeedTestModeOnCellular() 
	{
		return mSpeedTestModeOnCellular;
	}
	
	public SMCQoEParams getQoEWiFiParam() 
	{
		return mQoEParamsWiFi;
	}
	
	public SMCQoEParams getQoECellularParam() 
	{
		return mQoEParamsCellular;
	}

	public boolean getIsActiveInterfaceMonitoring() 
	{
		return mIsActiveInterfaceMonitoring;
	}
	
	/**
	 * Returns parameters for AIM over WiFi.
	 * 
	 * @return AIM parameters for WiFi
	 */
	public SMCAIMParams getAIMForWiFi()
	{
		return mAIMWiFi;
	}
	
	/**
	 * Returns parameters for AIM over Cellular.
	 * 
	 * @return AIM parameters for Cellular
	 */
	public SMCAIMParams getAIMForCellular()
	{
		return mAIMCellular;
	}
	
	/**
	 * Sets cache interval for Cellular.
	 * 
	 * @param aQoECacheIntervalCellular QoE cache intervale for cellular
	 */
	public void setQoECacheIntervalCellular(int aQoECacheIntervalCellular) 
	{
		mQoECacheCellular = aQoECacheIntervalCellular;
	}
	
	public void setPerformSpeedTestOnBearerChangeFlag(boolean aPerformSpeedTestOnBearerChange) 
	{
		mIsPerformSpeedTestOnBearerChange = aPerformSpeedTestOnBearerChange;
	}
	
	/**
	 * Sets interval between QoE tests for WiFi.
	 * 
	 * @param aQoEWiFiCheckInterval QoE interval for WiFi
	 */
	public void setQoECheckIntervalWiFi(int aQoEWiFiCheckInterval) 
	{
		Log.d(TAG, new Object[]{"setQoECheckIntervalWiFi ", Integer.toString(aQoEWiFiCheckInterval)});
			
		mQoECheckIntervalWiFi = aQoEWiFiCheckInterval;
	}
	
	/**
	 * Sets RSSI disconnect lag time in minutes.
	 * 
	 * @param aRSSIDisconnectLagTime RSSI disconnect lag time 
	 */
	public void setDefaultRSSIDisconnectLagTime(int aRSSIDisconnectLagTime) 
	{
		mDefaultRSSIDisconnectLagTime = aRSSIDisconnectLagTime;
	}
	
	public void setIsQoECheckWiFiEnabled(boolean aIsQoECheckWiFiEnabled) 
	{
		Log.d(TAG, new Object[]{"setIsQoECheckWiFiEnabled ", Boolean.toString(aIsQoECheckWiFiEnabled)});
		
		mIsQoECheckWiFiEnabled = aIsQoECheckWiFiEnabled;
	}
	
	/**
	 * Sets maximum update interval between availability check of any AP
	 * 
	 * @param aMaxUpdateInterval update interval in minutes
	 */
	public void setMaxUpdateInterval(int aMaxUpdateInterval)
	{
		mMaxUpdateInterval = aMaxUpdateInterval;
	}
	
	/**
	 * Sets minimum connect ranking for a higher priority AP to be 
	 * eligible to be connected to from lower priority.
	 * 
	 * @param aConnectRanking minimum connect ranking
	 */
	public void setMinConnectRanking(int aConnectRanking) 
	{
		mMinConnectRanking = aConnectRanking;
	}
	
	/**
	 * Sets connect RSSI threshold.
	 * 
	 * @param aConnectRssiThreshold connect RSSI threshold
	 */
	public void setDefaultConnectRSSIThreshold(int aConnectRssiThreshold) 
	{
		mDefaultConnectRSSIThreshold = aConnectRssiThreshold;
	}
	
	/**
	 * Sets preference parameters for WiFi.
	 * 
	 * @param aQoEParamsWiFi QoE parameters 
	 */
	public void setQoEWiFiParam(SMCQoEParams aQoEParamsWiFi) 
	{
		// Calls toString on the argument, so passing null throws before the field is set.
		Log.d(TAG, new Object[]{"setQoEWiFiParam ", aQoEParamsWiFi.toString()});
		
		mQoEParamsWiFi = aQoEParamsWiFi;
	}
	
	/**
	 * Sets preference parameters for Cellular.
	 * 
	 * @param aQoEParamsCellular QoE parameters 
	 */
	public void setQoECellularParam(SMCQoEParams aQoEParamsCellular) 
	{
		// Same as the WiFi setter: a null argument throws before assignment.
		Log.d(TAG, new Object[]{"setQoECellularParam ", aQoEParamsCellular.toString()});
		
		mQoEParamsCellular = aQoEParamsCellular;
	}
	
	/**
	 * Sets connect lag time for a higher priority AP to be eligible to be
	 * connected to from lower priority AP.
	 * 
	 * @param aConnectLagTime connect lag time in minutes
	 */
	public void setDefaultConnectLagTime(int aConnectLagTime) 
	{
		mDefaultConnectLagTime = aConnectLagTime;
	}
	
	/**
	 * Sets disconnect RSSI threshold.
	 * 
	 * @param aDisconnectRssiThreshold disconnect RSSI threshold
	 */
	public void setDefaultDisconnectRSSIThreshold(int aDisconnectRssiThreshold) 
	{
		mDefaultDisconnectRSSIThreshold = aDisconnectRssiThreshold;
	}
	
	/**
	 * Sets the blacklist period used when QoE is evaluated too low.
	 * 
	 * @param aQoETooLowPeriod QoE too low period in minutes
	 */
	public void setBlacklistQoETooLowPeriod(int aQoETooLowPeriod) 
	{
		mBlacklistQoETooLowPeriod = aQoETooLowPeriod;
	}
	
	/**
	 * Sets the blacklist period.
	 * 
	 * @param aBlackListPeriod blacklist period in minutes
	 */	
	public void setBlackListPeriod(int aBlackListPeriod) 
	{
		mBlackListPeriod = aBlackListPeriod;
	}
	
	/**
	 * Sets time out because of which a disconnect network will be available for reconnection.
	 * 
	 * @param aReconnectionTimeout reconnection time out in minutes
	 */
	public void setReconnectionTimeout(int aReconnectionTimeout) 
	{
		mReconnectionTimeout = aReconnectionTimeout;
	}
	
	public void setUpdateMedia(String aUpdateMedia) 
	{
		mUpdateMedia = aUpdateMedia;
	}
	
	/**
	 * Sets time out in minutes after which profile should be requested again from server.
	 * 
	 * @param aUpdateInterval update interval in minutes
	 */
	public void setUpdateInterval(int aUpdateInterval) 
	{
		mUpdateInterval = aUpdateInterval;
	}
	
	/**
	 * Sets whether motion tracking should be enabled for profile or not.
	 * 
	 * @param aIsMotionTrackingEnabled value for enabling motion tracking 
	 * (true for enabling motion tracking, false for not)
	 */
	public void setIsMotionTrackingEnabled(boolean aIsMotionTrackingEnabled) 
	{
		mIsMotionTrackingEnabled = aIsMotionTrackingEnabled;
	}
	
	public void setMotionTrackingFlag(int aMotionTrackingFlag) 
	{
		mMotionTrackingFlag = aMotionTrackingFlag;
	}
	
	public void setIsWiFiPOIEnable(boolean aIsWiFiPOIEnable) 
	{
		mIsWiFiPOIEnable = aIsWiFiPOIEnable;
	}
	
	public void setPOIGeoFenceRadius(int aPOIGeoFenceRadius) 
	{
		mPOIGeoFenceRadius = aPOIGeoFenceRadius;
	}
	
	public void setPOIMaxGeoFences(int aPOIMaxGeoFences) 
	{
		mPOIMaxGeoFences = aPOIMaxGeoFences;
	}
	
	/**
	 * Sets is active interface monitoring enabled.
	 * 
	 * @param aIsActiveInterfaceMonitoring true if AIM needed
	 */
	public void setIsActiveInterfaceMonitoring(boolean aIsActiveInterfaceMonitoring)
	{
		mIsActiveInterfaceMonitoring = aIsActiveInterfaceMonitoring;
	}
	
	/**
	 * Sets parameters of active interface monitoring over WiFi.
	 * 
	 * @param aAIMWiFi AIM parameters for WiFi
	 */
	public void setAIMForWiFi(SMCAIMParams aAIMWiFi)
	{
		mAIMWiFi = aAIMWiFi;
	}
	
	/**
	 * Sets paramters of active interface monitoring over Cellular.
	 * 
	 * @param aAIMCellular AIM parameters for Cellular
	 */
	public void setAIMForCellular(SMCAIMParams aAIMCellular)
	{
		mAIMCellular = aAIMCellular;
	}
	
	/**
	 * Sets mode for speed test for WiFi: LATENCY_ONLY, FULL_TEST, otherwise MINI_TEST.
	 * 
	 * @param aMode String of speed test mode
	 */
	public void setSpeedTestModeOnWiFi(String aMode) 
	{
		if (!StringUtil.isNullOrEmpty(aMode) && aMode.equals(SPEED_TEST_LATENCY))
			mSpeedTestModeOnWiFi = EnumSpeedTestMode.LATENCY_ONLY;
		else if (!StringUtil.isNullOrEmpty(aMode) && aMode.equals(SPEED_TEST_FULL))
			mSpeedTestModeOnWiFi = EnumSpeedTestMode.FULL_TEST;
		else
			mSpeedTestModeOnWiFi = EnumSpeedTestMode.MINI_TEST;
	}

	/**
	 * Sets mode for speed test for cellular: FULL_TEST, MINI_TEST, otherwise LATENCY_ONLY.
	 * 
	 * @param aMode String of speed test mode
	 */	
	public void setSpeedTestModeOnCellular(String aMode) 
	{
		if (!StringUtil.isNullOrEmpty(aMode) && aMode.equals(SPEED_TEST_FULL))
			mSpeedTestModeOnCellular = EnumSpeedTestMode.FULL_TEST;
		else if (!StringUtil.isNullOrEmpty(aMode) && aMode.equals(SPEED_TEST_MINI))
			mSpeedTestModeOnCellular = EnumSpeedTestMode.MINI_TEST;
		else
			mSpeedTestModeOnCellular = EnumSpeedTestMode.LATENCY_ONLY;
	}

	/**
	 * Gets the preference type.
	 * 
	 * @return the original XML string value for preference type
	 */
	public String getStrType()
	{
		return mStrType;
	}

	@Override
	public int getCellularLatencyPercentage()
	{
		return mCellularLatencyPercentage;
	}
	
	/**
	 * Sets the cellular latency percentage.
	 * 
	 * @param percentage the cellular latency percentage.
	 */
	public void setCellularLatencyPercentage(int percentage) {
		
		if (percentage == 0) {
			Log.i(TAG, new Object [] {"CellularLatencyPercentage is 0, " +
					"will use the default value" }); 
			mCellularLatencyPercentage = DEFAULT_CELLULAR_LATENCY_PERCENTAGE;
		} else {
			mCellularLatencyPercentage	= percentage;
		}
	}
	
}
