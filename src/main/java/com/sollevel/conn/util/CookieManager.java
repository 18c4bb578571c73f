package com.sollevel.conn.util;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * Manages a single CookieSyncManager instance and starts or stops
 * its sync mode.
 * 
 */
public class CookieManager
{
    /**
     * One shared instance, created from the Context of the first call.
     */
    private static CookieSyncManager mCookieSyncMgr;

    private static CookieSyncManager getCookieInstance(Context context)
    {
        if (mCookieSyncMgr == null)
        {
            // CookieSyncManager must be created before startSync, stopSync or sync can be used.
            mCookieSyncMgr = CookieSyncManager.createInstance(context);
        }
        return mCookieSyncMgr;
    }

    /**
     * Turns on sync mode for Cookies
     * 
     * @param context
     */
    public static void startCookieSync(Context context)
    {
        getCookieInstance(context).startSync();
    }

    /**
     * Turns off sync mode for cookies
     * 
     * @param context
     */
    public static void stopCookieSync(Context context)
    {
        getCookieInstance(context).stopSync();
    }
    
    /**
     * Force sync of all cookies
     * @param context
     */
    public static void instantCookieSync(Context context)
    {
        getCookieInstance(context).sync();
    }

}
