package com.sollevel.auth;

import android.content.Context;

import com.cytaren.iSEEL.ISEELHelper;
import com.cytaren.iSEEL.SpapJniHelper;
import com.sollevel.util.Log;

/**
 * Whether iSEEL (encrypted password) authentication can be used on this device: only when the
 * iSEEL library has loaded and has been configured.
 */
public class ISEELAccessHelper
{
    private static final String TAG = "OM.ISEELAccessHelper";
    private static ISEELAccessHelper mInstance;

    private boolean mISEELEnabled;

    public static synchronized ISEELAccessHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new ISEELAccessHelper();
        return mInstance;
    }

    private ISEELAccessHelper()
    {
    }

    /** Configures the iSEEL library's logging; iSEEL stays off when the library is absent. */
    public synchronized void initialize(Context context)
    {
        // Short-circuits, so setConfig is never called when the native library did not load, and
        // iSEEL stays off.
        mISEELEnabled = SpapJniHelper.libraryLoaded() && ISEELHelper.setConfig(context);
        Log.i(TAG, "iSEEL enabled: ", Boolean.toString(mISEELEnabled));
    }

    /**
     * False until initialize has run with the library loaded and configured.
     */
    public synchronized boolean isISEELEnabled()
    {
        return mISEELEnabled;
    }
}
