/*
 * Answers whether an SSID and access point MAC are marked for manual login. It checks an in-memory
 * cache first and falls back to a persistent lookup through ManualLoginNetworkHelper. A persistent
 * hit is copied into the memory cache under a key built from SSID, normalized MAC (or "any") and
 * category. getInstance hands out one process-wide instance and replaces the stored Context on
 * every call. Cache lookups and inserts lock the cache object, and after a lookup that completes
 * without an exception, entries idle for over an hour are purged, at most once per hour.
 */
package com.sollevel.data.ManualLogin;

import android.content.Context;

import com.sollevel.util.Log;
import com.sollevel.util.MacAddressUtil;
import com.sollevel.util.StringUtil;

import java.util.Iterator;

public class ManualLoginNetworkStore
{
    private static String TAG = "OM.BlacklistNetworkStore";
    private ManualLoginNetworkCache mCache;
    private static ManualLoginNetworkStore mInstance = null;
    private static Context mContext;
    private long mLastGC;

    private ManualLoginNetworkStore()
    {
        mLastGC = System.currentTimeMillis();
        mCache = new ManualLoginNetworkCache();
    }

    public static synchronized ManualLoginNetworkStore getInstance(Context context)
    {
        // The Context is overwritten on every call, so the persistent lookup in checkDb uses
        // whichever Context the most recent caller passed.
        mContext = context;
        if (mInstance == null)
            mInstance = new ManualLoginNetworkStore();
        return mInstance;
    }

    /**
     * Make this class singleton via overriding clone() method to prevent
     * anyone from creating more than one instances of this class in the system.
     */
    public ManualLoginNetworkStore clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException("Cannot clone BlacklistNetworkStore object");
    }

    /**
     * Returns false for a null or empty ssid without touching either store. The MAC is converted
     * to OM format up front so it matches keys built by makeKey. If anything throws, the exception
     * is logged, the value decided so far is returned and garbage collection is skipped.
     */
    private boolean checkDb(String ssid, String mac, String type, String category)
    {
        boolean isExists = false;
        try
        {
            if (ssid != null && ssid.length() > 0 && mCache != null)
            {
                synchronized (mCache)
                {
                    mac = MacAddressUtil.convertToOMFormat(mac);
                    // getCacheRecord tries the exact MAC first and then the "any" wildcard, so a
                    // wildcard entry answers for every MAC on that SSID and category.
                    ManualLoginNetworkRecord record = getCacheRecord(ssid, mac, category);
                    if (record != null)    // found in memory cache
                    {
                        record.updateAccessTime();
                        isExists = true;
                    } else
                    {
                        // look in persistent cache (i.e. previous sessions)
                        record = ManualLoginNetworkHelper.getInstance(mContext).select(ssid, mac, type, category);    
                        if (record != null)
                        { // Adding the found network to memory cache
                            String key;
                            // A persistent record with no MAC, or with "any", is cached under
                            // "any" so that later lookups for other MACs on the same SSID hit it
                            // through getCacheRecord's fallback instead of going back to the
                            // database.
                            if (StringUtil.isNullOrEmpty(record.getMac()))
                                mac = "any";
                            else if (record.getMac().equalsIgnoreCase("any"))
                                mac = "any";
                            key = makeKey(ssid, mac, category);
                            // The cached record holds only the ssid and mac; no other field of the
                            // persistent record is carried into memory.
                            record = new ManualLoginNetworkRecord(ssid, mac);
                            mCache.put(key, record);
                            record.updateAccessTime();
                            isExists = true;
                        } else
                            isExists = false;
                    }
                }
            }
        } catch (Exception ex)
        {
            Log.e(TAG, "Exception:", ex.getMessage());
            return isExists;
        }
        // Purge stale entries from the memory cache
        try
        {
            garbageCollect();
        } catch (Exception ex1)
        {
            Log.e(TAG, "Exception:", ex1.getMessage());
        }

        return isExists;
    }

    private ManualLoginNetworkRecord getCacheRecord(String ssid, String mac, String category)
    {
        ManualLoginNetworkRecord record = mCache.get(makeKey(ssid, mac, category));
        if (record == null)
            record = mCache.get(makeKey(ssid, "any", category));
        return record;
    }

    public void clearCache()
    {
        synchronized (mCache)
        {
            mCache.clear();
        }
    }

    /**
     * Runs only when more than 3600000 ms (one hour) has passed since the previous pass, so a call
     * at 30 minutes after the last pass does nothing. Each record last accessed over an hour ago
     * is removed through the iterator, which lets the loop delete while it walks the map's values.
     */
    private void garbageCollect()
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastGC > 3600000L)
        {
            mLastGC = currentTime;
            int count = 0;

            Iterator<ManualLoginNetworkRecord> it = mCache.values().iterator();
            while (it.hasNext())
            {
                ManualLoginNetworkRecord record = it.next();
                long diff = currentTime - record.getLastAccessTime();
                if (diff > 3600000L)
                {
                    count++;
                    it.remove();
                }
            }
            Log.i(TAG, String.format("garbageCollect purged %d record, %d remaining in cache", count, mCache.size()));
        }
    }

    /**
     * The MAC is normalized here as well, so the "any" wildcard key used by getCacheRecord and by
     * checkDb's insert is built the same way.
     */
    private String makeKey(String ssid, String mac, String category)
    {
        return ssid + ":" + MacAddressUtil.convertToOMFormat(mac) + ":" + category;
    }

    /**
     * Manual-login checks always use the fixed type "DoNotShowAsiPass" and category
     * "ManualNetworkLogin".
     */
    public boolean isManualLoginNetwork(String ssid, String mac)
    {
        return checkDb(ssid, mac, "DoNotShowAsiPass", "ManualNetworkLogin");
    }
}
