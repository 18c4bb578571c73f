/*
 * Keeps a process-wide, in-memory list of connection records, reached through the lazily created
 * getInstance. Records are appended in call order and stay until clearHistory. getRecentConnInfo
 * returns the live list itself, so a caller holding it sees later additions and can change the
 * list.
 */
package com.sollevel.data;

import java.util.ArrayList;

public class RecentConnectionHistory
{
    private static RecentConnectionHistory mInstance = null;
    // mRecentConnInfoList contains all connection history information.

    public ArrayList<RecentConnectionRecord> mRecentConnInfoList = new ArrayList<RecentConnectionRecord>();
    private RecentConnectionRecord mConnRecord;

    public static RecentConnectionHistory getInstance()
    {
        if( mInstance == null)
            mInstance = new RecentConnectionHistory();

        return mInstance;
    }

    /**
     * Appends the given reference as it is. Duplicates and null are both kept.
     */
    public void setRecentConnInfo(RecentConnectionRecord currentGoodConn)
    {
        mConnRecord = new RecentConnectionRecord();
        mConnRecord = currentGoodConn;
        mRecentConnInfoList.add(mConnRecord);
    }

    public ArrayList<RecentConnectionRecord> getRecentConnInfo()
    {
        return mRecentConnInfoList;
    }

    public void clearHistory()
    {
        mRecentConnInfoList.clear();
    }



}
