/*
 * Resolves a Wi-Fi network, given its ssid and Android encryption, to a list of iPass network
 * records. Lookups are cached in memory, and a single lowest-priority placeholder is used when the
 * database has none. One shared instance from getInstance holds the cache. getNetworkRecord reads
 * the cache, fills it from WifiNetworkHelper on a miss, sets the exclusive flag from preferences
 * and may sweep stale entries. Directory icons for three families of auth methods are fetched once
 * and kept until clearCache.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * Cache of iPass network records keyed by ssid and encryption, backed by
 * WifiNetworkHelper.
 */
public class IpassNwListStore
{
	private static String TAG = "OM.IPASSNwListStore";
	/**
	 * Priority given to the placeholder record built for a network with no database entry.
	 */
	private static final int LOWEST_PRIORITY = 1000;
	private static IpassNwListStore mInstance;
	private static Context mContext;
	private IpassNwList mNwCache;
	/**
	 * Time of the last sweep, starting at construction, so no sweep can run until two hours after
	 * the instance is created.
	 */
	private long mLastGC = System.currentTimeMillis();
	private LocationEventReceiver mLocationEventReceiver = new LocationEventReceiver();
	private String mLat;
	private String mLong;
	
	/*
	 * Caching authMethod icons that have been fetched from database.
	 * Most common authMethods are accessed repeatedly. 
	 */
	private String mDsIconName;
	private String mFhisIconName;
	private String mGisIconName;
	/**
	 * Each flag records that its icon name was already fetched, so even an empty result is not
	 * fetched again; clearCache resets all three.
	 */
	private boolean mIsDsIconLoaded = false; 
	private boolean mIsFhisIconLoaded = false;
	private boolean mIsGisIconLoaded = false;
	
	private IpassNwListStore()
	{
		mNwCache = new IpassNwList();
	}

	/**
	 * Every call replaces the shared context, so later database and preference lookups use the
	 * context from the most recent call, while the instance itself is created only once.
	 */
	public synchronized static IpassNwListStore getInstance(Context context)
	{
		mContext = context;
		if (mInstance == null)
		{
			Log.i(TAG, "new instance");
			mInstance = new IpassNwListStore();
		}
		return mInstance;
	}
	
	public void initialize()
	{
		registerLocationListener();
	}

	public int getRecordCount()
	{
		return WifiNetworkHelper.getInstance(mContext).getRecordCount();
	}

	/**
	 * Emptying the cache forces fresh database reads, and resetting the flags makes the next
	 * getDirIcon call fetch icons again.
	 */
	public void clearCache()
	{
		synchronized(mNwCache)
		{
			mNwCache.clear();
		}
		mIsDsIconLoaded = false;
		mIsFhisIconLoaded = false;
		mIsGisIconLoaded = false;
	}

	public IpassNwRecordList getNetworkRecord(String ssid, String android_encryption)
	{
		String ipass_encryption = WiFiNetwork.android2ipassWifiEncryption(android_encryption);
		IpassNwRecordList recordList = null;
		if (mNwCache != null)
		{
			synchronized (mNwCache)
			{
				recordList = mNwCache.get(makeKey(ssid, ipass_encryption));
				if (recordList != null)
				{
					// Refreshing the access time on each hit keeps the entry from being dropped by
					// garbageCollect.
					recordList.updateAccessTime();
				}
			}
		}
		if (recordList == null)
		{
			recordList = WifiNetworkHelper.getInstance(mContext).select(ssid, ipass_encryption);
			if (recordList == null || recordList.size() == 0)
			{
				// The placeholder is cached like a real result, so a record added to the database
				// later is not seen for this key until the entry is swept or clearCache runs.
				recordList = getUnknownNetworkRecord(ssid, ipass_encryption);
			}
			synchronized (mNwCache)
			{
				mNwCache.put(makeKey(ssid, ipass_encryption), recordList);
			}
		}
		ApplicationPrefs prefs = ApplicationPrefs.getInstance(mContext);
		// The exclusive flag is recomputed on every call, hit or miss, so a change to the
		// exclusives preference takes effect on the next lookup; it is written onto the cached
		// list itself.
		if (prefs.foundInExclusivesPrefEx(ssid))
		{
			Log.i(TAG, "foundInExclusivesPrefEx ssid = ", ssid);
			recordList.setExclusive(true);
		}
		else
		{
			recordList.setExclusive(false);
		}
		// The cache is pruned only as a side effect of lookups through this method.
		garbageCollect();
		return recordList;
	}

	public IpassNwRecordList getUnknownNetworkRecord(String ssid, String ipass_encryption)
	{
		IpassNwRecordList nwRecordList;
		nwRecordList = new IpassNwRecordList();
		nwRecordList.add(new IpassNwRecord(ssid, "", "", "", "", ipass_encryption, "", IpassNwRecord.Source.UNKNOWN, LOWEST_PRIORITY, "", "", ""));
		return nwRecordList;
	}

	public IpassNwRecordList getNetworkRecordFromRegion(String region, String android_encryption, String ssid)
	{
		IpassNwRecord nwRecord;
		IpassNwRecordList nwRecordList;
		IpassNwRecordList nwRecordListByRegion;
		String directoryId;

		// Keep only records whose directory georegion matches.
		nwRecordList = getNetworkRecord(ssid, android_encryption);
		// A new list is built, so the cached list returned by getNetworkRecord is left unchanged.
		nwRecordListByRegion = new IpassNwRecordList();

		for (Iterator<IpassNwRecord> iterator = nwRecordList.iterator(); iterator.hasNext();)
		{
			nwRecord = iterator.next();
			directoryId = nwRecord.getDirectoryId();
			String parentRegion = Config.getInstance(mContext).getGeoregion(directoryId);
			// The georegion is compared with the region argument.
			if (parentRegion.equals(region))
			{
				nwRecordListByRegion.add(nwRecord);
			}
		}
		return nwRecordListByRegion;
	}
	
	/*
	 * Gets the directory icon based on authMethod.
	 */
	public String getDirIcon(String authMethod)
	{		
		// Only the first two characters are compared, case-insensitively, so "FHIS2" and "FH.2"
		// act like "FH", and "FLT1" and "FLT.2" match any auth method starting with "FL"; for
		// example "ds-x" takes the DS branch. Anything else, including null or a one-character
		// value, yields an empty string.
		if (isAuthMethodMatch(authMethod, "DS")) 
		{
			return getDSIconName(authMethod);
		} 
		else if (isAuthMethodMatch(authMethod, "FH") || isAuthMethodMatch(authMethod, "FHIS2") 
															|| isAuthMethodMatch(authMethod, "FH.2"))
		{
			return getFhisIconName(authMethod);
		} 
		else if (isAuthMethodMatch(authMethod, "GI") || isAuthMethodMatch(authMethod, "CG") 
				|| isAuthMethodMatch(authMethod, "GC") || isAuthMethodMatch(authMethod, "FLT1")
				|| isAuthMethodMatch(authMethod, "FLT.2")) 
		{
			return getGisIconName(authMethod);
		}
		return "";
	}
	
	/*
	 * Get DS icon using authMethod value stored in string variable 
	 */
	private String getDSIconName(String authMethod)
	{
		// The icon is kept per family, not per auth method: the first DS-family auth method seen
		// decides the name returned for all later DS-family calls until clearCache.
		if (!mIsDsIconLoaded)
		{
			mIsDsIconLoaded = true;
			mDsIconName = getIcon(authMethod);	
		}			
		return mDsIconName;
	}
	
	/*
	 * Get FHIS icon using authMethod value stored in string variable 
	 */
	private String getFhisIconName(String authMethod)
	{			
		if (!mIsFhisIconLoaded)
		{
			mIsFhisIconLoaded = true;			
			mFhisIconName = getIcon(authMethod);
		}		
		return mFhisIconName;
	}
	
	/*
	 * Get GIS icon using authMethod value stored in string variable 
	 */
	private String getGisIconName(String authMethod)
	{		
		if (!mIsGisIconLoaded)
		{
			mIsGisIconLoaded = true;			
			mGisIconName = getIcon(authMethod);	
		}		
		return mGisIconName;		
	}
	
	private boolean isAuthMethodMatch(String authMethodInput, String authMethodStored)
	{
		// regionMatches returns false when either string is shorter than two characters, so "D"
		// matches nothing.
		if (!StringUtil.isNullOrEmpty(authMethodInput) && !StringUtil.isNullOrEmpty(authMethodStored)) 
		{
			// For e.g, if(authMethod.regionMatches(true, 0, "DS", 0, 2))
			return authMethodInput.regionMatches(true, 0, authMethodStored, 0, 2);
		} 
		else 
		{
			return false;
		}
	}
	
	/*
	 * Returns the icon from directory records  
	 * based on authMethod passed.
	 */
	private String getIcon(String authMethod)
	{
		String icon = "";
		// While suspended the icon is empty; because callers keep the result, it stays empty after
		// the suspension ends until clearCache runs.
		if (ApplicationPrefs.getInstance(mContext).isSuspended())
		{
			icon = "";
		} 
		else 
		{
			// Using WifiNetworkRecords BE to get
			// the directory ID with maximum count in respective 
			// authentication method.
			String directoryId = WifiNetworkHelper.getInstance(mContext)
					.getMaxCountDirId(authMethod);
			// Get directory record based on directory ID
			if (!StringUtil.isNullOrEmpty(directoryId)) {
				IpassDirectoryRecord dirRecord = Config.getInstance(mContext)
						.getDirectoryRecord(directoryId);
				if (dirRecord != null) {
					icon = dirRecord.getIcon();
				}
			}
		}
		return icon;
	}
	
	private void garbageCollect()
	{
		long currentTime = System.currentTimeMillis();
		// Two hours in milliseconds, 60 * 60 * 2 * 1000 = 7,200,000, used both as the minimum time
		// between sweeps and as the idle age at which an entry is dropped.
		final long GAP = 60 * 60 * 2 * 1000;
		if (currentTime - mLastGC > GAP)
		{
			mLastGC = currentTime;
			int purged = 0;
			// Iterates the cache map while holding its lock.
			synchronized (mNwCache)
			{
			for (Iterator<IpassNwRecordList> it = mNwCache.values().iterator(); it.hasNext();)
			{
				IpassNwRecordList nwRecordList = it.next();
				// For example, an entry last read at time 0 survives a sweep at exactly two hours
				// and is removed by one at two hours plus 1 ms.
				if (currentTime - nwRecordList.getLastAccessTime() > GAP)
				{
					purged++;
					// Removing through the iterator avoids a ConcurrentModificationException
					// during the loop.
					it.remove();
				}
			}
			Log.i(TAG, String.format("garbageCollect purged %d record, %d remaining in cache", purged, mNwCache.size()));
			}
		}
	}

	private String makeKey(String ssid, String encryption)
	{
		// For example ssid "Home" with encryption "E" gives the key "Home:E".
		return ssid + ":" + encryption;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(200);
		Set<String> cacheKeys;

		cacheKeys = mNwCache.keySet();
		sb.append("### IpassNwList Cache\n");
		for (Iterator<String> it = cacheKeys.iterator(); it.hasNext();)
		{
			String key = it.next();
			// Each entry is written as key:count, where count is the number of records in that
			// list.
			sb.append(key).append(String.format(":%d ", mNwCache.get(key).size()));
		}
		sb.append("\n");
		return sb.toString();
	}
	
	/************************ Location specific codes ********************************/
	public void registerLocationListener(){
		// The stored latitude and longitude stay null until the first event arrives after this
		// subscription.
		EventCenter.getInstance().subscribe(OMLocationEvent.class, mLocationEventReceiver);
	}
	
	public void unRegisterLocationListener(){
		EventCenter.getInstance().unsubscribe(mLocationEventReceiver);
	}
	
	private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent>{

		@Override
		public void onEvent(OMLocationEvent event) {
			// Null events are ignored, keeping the last known coordinates.
			if(event != null){
				mLat = event.getLat();
				mLong = event.getLong();
			}
		}
		
	}
}
