/*
 * Serializable value holder for one connection: SSID, BSSID, timestamp, directory id, location,
 * several integer status codes and a system time. Fields are set through a constructor or the
 * setters and read back through the getters, with no validation. toString joins SSID, BSSID and
 * timestamp with dashes.
 */
package com.sollevel.data;

import com.sollevel.util.CredCheckStatus;

import java.io.Serializable;

public class RecentConnectionRecord implements Serializable
{
    private String mSsid;
    private String mTimeStamp;
    private String mDirId;
    private String mBssid;
    private int mConnectionStatus;
    private int mConnectionStatusCode;
    private int mRtnStatus;
    /**
     * Latitude and longitude are 0 unless they are supplied.
     */
    private double mLatitude;
    private double mLongitude;
    private int mConnect_mode;
    private int mRequireAuth;
    /**
     * No constructor takes this flag, so it stays false until setExclusive is called.
     */
    private boolean mIsExclusive;
    private int mCredStatus;
    /**
     * Left at 0 by the default and three-argument constructors.
     */
    private long mSysTime;


    public RecentConnectionRecord ()
    {
        mSsid = "";
        mTimeStamp = "";
        mDirId = "";
        mBssid = "";
        mConnectionStatus = 0;
        mConnectionStatusCode = 0;
        mRtnStatus = 0;
        mLatitude = 0;
        mLongitude = 0;
        mConnect_mode = 0;
        mRequireAuth = 0;
        mIsExclusive = false;
        // The default constructor uses CRED_CHECK_UNKNOWN_CODE for credential status; other
        // fields start at zero or empty.
        mCredStatus = CredCheckStatus.STATUS_CODE.CRED_CHECK_UNKNOWN_CODE;
    }

    /**
     * Sets only SSID, timestamp and directory id. The other fields keep Java defaults, so mBssid
     * is null rather than empty and mCredStatus is 0 rather than CRED_CHECK_UNKNOWN_CODE.
     */
    public RecentConnectionRecord (String ssid, String time_stamp, String dir_id)
    {
        mSsid       = ssid;
        mTimeStamp  = time_stamp;
        mDirId      = dir_id;
    }


    /**
     * The parameter order differs from the field order: rtn_status comes after require_auth, and
     * cred_status and sysTime come last.
     */
    public RecentConnectionRecord (String ssid, String time_stamp, String dir_id,
            String bssid, int connection_status, int connection_status_code,
            double latitude, double longitude, int connect_mode, int require_auth, int rtn_status,
            int cred_status, long sysTime )
    {
        mSsid = ssid;
        mTimeStamp = time_stamp;
        mDirId = dir_id;
        mBssid = bssid;
        mConnectionStatus = connection_status;
        mConnectionStatusCode = connection_status_code;
        mLatitude = latitude;
        mLongitude = longitude;
        mConnect_mode = connect_mode;
        mRequireAuth = require_auth;
        mRtnStatus = rtn_status;
        mCredStatus = cred_status;
        mSysTime = sysTime;
    }


    public void setSsid (String strSsid)
    {
        mSsid = strSsid;
    }

    public void setTimeStamp (String strTimeStamp)
    {
        mTimeStamp = strTimeStamp;
    }

    public void setDirId (String strDirId)
    {
        mDirId = strDirId;
    }


    public String getSsid ()
    {
        return mSsid;
    }

    public String getTimeStamp ()
    {
        return mTimeStamp;
    }

    public String getDirId ()
    {
        return mDirId;
    }

    public String getBssid()
    {
        return mBssid;
    }

    public void setBssid( String bssid)
    {
        mBssid = bssid;
    }

    public int getConnectionStatus()
    {
        return mConnectionStatus;
    }

    public void setConnectionStatus( int connection_status )
    {
        mConnectionStatus = connection_status;
    }

    public int getConnectionStatusCode()
    {
        return mConnectionStatusCode;
    }

    public void setConnectionStatusCode( int connection_status_code )
    {
        mConnectionStatusCode = connection_status_code;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude( double latitude)
    {
        mLatitude = latitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setLongitude( double longitude)
    {
        mLongitude = longitude;
    }

    public int getConnect_mode()
    {
        return mConnect_mode;
    }

    public void setConnect_mode( int connect_mode)
    {
        mConnect_mode = connect_mode;
    }

    /**
     * This accessor pair for mRequireAuth is spelled getRequreAuth and setRequreAuth, and callers
     * must use that spelling.
     */
    public int getRequreAuth()
    {
        return mRequireAuth;
    }

    public void setRequreAuth( int require_auth )
    {
        mRequireAuth = require_auth;
    }

    public boolean isExclusive()
    {
        return mIsExclusive;
    }

    public void setExclusive( boolean isExclusive)
    {
        mIsExclusive = isExclusive;
    }

    public int getRtnStatus()
    {
        return mRtnStatus;
    }

    public void setRtnStatus( int rtn_status )
    {
        mRtnStatus = rtn_status;
    }


    public int getCredStatus()
    {
        return mCredStatus;
    }

    public void setCredStatus( int cred_status )
    {
        mCredStatus = cred_status;
    }

    public long getSysTime()
    {
        return mSysTime;
    }

    public void setSysTime( long sysTime )
    {
        mSysTime = sysTime;
    }


    @Override
    public String toString()
    {
        // For example, SSID "Cafe", BSSID "b1" and timestamp "t1" give "Cafe-b1-t1". A null field
        // prints as "null".
        return String.format( "%s-%s-%s", mSsid, mBssid, mTimeStamp );
    }
}
