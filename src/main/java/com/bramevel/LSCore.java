/*
 * Holds SDK-wide state in static fields, so `initialize` must run first. It stores the context and
 * key, then builds a location helper and a hotspot finder that takes that helper, and points the
 * finder at the server URL. The accessors that call `checkSdkInitialization` throw
 * `AssertionError` until a context and a non-empty key are stored.
 */
package com.bramevel;

import android.content.Context;

import com.bramevel.hotspotfinder.LSHotspotFinder;
import com.bramevel.location.LSLocationHelper;
import com.bramevel.permission.ILSPermissionRequestCallback;
import com.bramevel.util.ILSLogger;
import com.bramevel.util.Log;
import com.bramevel.util.StringUtil;

public class LSCore {
    private static final String TAG = LSCore.class.getSimpleName();
    private static Context mContext;
    private static LSLocationHelper mLocationHelper;
    private static LSHotspotFinder mHotspotFinder;
    private static boolean mIsInitialized;
    private static String mSdkKey;
    private static String mProductName;
    private static String mCompanyId;
    /**
     * The base server URL comes from the system property `bramevel.server.url` if it is set, or
     * else from a fixed default. It is read once, when the class loads.
     */
    private static final String HSF_URL = System.getProperty("bramevel.server.url", "https://api.hotspotsearch.example/");

    /**
     * Can be called more than once. Only the first call builds the helper and the finder. Later
     * calls replace the stored context, key and names and call `Log.createInstance` again, but the
     * existing finder only receives the new company id. An empty product name falls back to a
     * fixed default, and a null or empty company id becomes "".
     */
    public static void initialize(String sdkKey, String companyId, Context context, ILSLogger logger, String productName) {
        if (context == null
        || StringUtil.isNullOrEmpty(sdkKey)) {
            throw new AssertionError("Context/SDK Key cannot be empty/null!");
        }
        mContext = context;
        mSdkKey = sdkKey;
        Log.createInstance(logger);

        if (StringUtil.isNullOrEmpty(productName)) {
            mProductName = "iPass";
        } else {
            mProductName = productName;
        }

        if (StringUtil.isNullOrEmpty(companyId)) {
            mCompanyId = "";
        } else {
            mCompanyId = companyId;
        }

        if (!mIsInitialized) {
            // The helper is created and initialized before the finder, because the finder's
            // constructor takes it.
            mLocationHelper = new LSLocationHelper(context);
            mLocationHelper.initialize(context);

            mHotspotFinder = new LSHotspotFinder(context, sdkKey, companyId, mLocationHelper);
            mHotspotFinder.setUrlData(HSF_URL, "v4/getnearbyhotspots", "getwithingeohashcluster");
            mIsInitialized = true;
        } else {
            // A repeat call does not rebuild the finder, so it keeps the key and context from the
            // first call.
            mHotspotFinder.setCompanyId(mCompanyId);
        }
    }

    public static ILSHotspotFinder getHotspotFinder() {
        checkSdkInitialization();
        return mHotspotFinder;
    }

    private static void checkSdkInitialization() {
        // Tests the context and key rather than `mIsInitialized`, so a failed first `initialize`
        // leaves every guarded accessor throwing.
        if (mContext == null || StringUtil.isNullOrEmpty(mSdkKey)) {
            throw new AssertionError("SDK not initialized! Call initialize(sdkKey, context) first!");
        }
    }

    public static void setPermissionRequestCallback(ILSPermissionRequestCallback callback) {
        checkSdkInitialization();
        mHotspotFinder.setPermissionRequestCallback(callback);
    }


    public static LSLocationHelper getLocationHelper() {
        checkSdkInitialization();
        return mLocationHelper;
    }

    /**
     * Unlike `initialize`, a null or empty id is stored and passed to the finder as given.
     */
    public static void updateCompanyId(String companyId) {
        checkSdkInitialization();
        mCompanyId = companyId;
        mHotspotFinder.setCompanyId(mCompanyId);
    }

    public static String getHotspotFinderUrl() {
        checkSdkInitialization();
        return HSF_URL;
    }

    /**
     * Like `getProductName`, this skips the initialization check and returns null before
     * `initialize`.
     */
    public static String getSdkKey() {
        return mSdkKey;
    }

    public static String getProductName() {
        return mProductName;
    }
}
