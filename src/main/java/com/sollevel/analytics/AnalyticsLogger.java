/*
 * Routes Google Analytics logger output to the app's Log under the OM.GAV3 tag, with verbose
 * messages sent at debug level. setLogLevel ignores its argument, so getLogLevel keeps returning
 * the static default of 1.
 */
package com.sollevel.analytics;

import com.google.android.gms.analytics.Logger;
import com.sollevel.util.Log;

public class AnalyticsLogger implements Logger
{
    private static String TAG = "OM.GAV3";
    private static int mLoglevel = 1; //default

    @Override
    public void error(String msg)
    {
        Log.e(TAG, msg);
    }

    @Override
    public void error(Exception e)
    {
        Log.e(TAG, e);
    }

    @Override
    public void warn(String msg)
    {
        Log.w(TAG, msg);
    }

    @Override
    public void info(String msg)
    {
        Log.i(TAG, msg);
    }

    @Override
    public void verbose(String msg)
    {
        Log.d(TAG, msg);
    }
    
    @Override
    public void setLogLevel(int logLevel)
    {
        //TODO: not implemented yet
    }

    @Override
    public int getLogLevel()
    {
        return mLoglevel;
    }
}
