/*
 * Tracks Wi-Fi and cellular traffic for a session by delegating to one WifiUsageCounter and one
 * CellUsageCounter, both created from the same Context. Update and reset calls lock on this
 * helper, so no two of them run at the same time, while the getters read the counters without
 * taking that lock.
 */
package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.usageV2.CellUsageCounter;
import com.sollevel.usageV2.WifiUsageCounter;

public class SessionUsageHelper implements ISessionUsage {

    private WifiUsageCounter mWifiUsageCounter;
    private CellUsageCounter  mCellUsageCounter;

    public SessionUsageHelper(Context context)
    {
        mWifiUsageCounter = new WifiUsageCounter(context);
        mCellUsageCounter = new CellUsageCounter(context);

    }
    @Override
    public void updateWifiTrafficCounter() {
        synchronized (this) {
            mWifiUsageCounter.updateIncremental();
        }
    }

    @Override
    public long getWifiSessionRx() {
        return mWifiUsageCounter.getBytesRx();
    }

    @Override
    public long getWifiSessionTx() {
        return mWifiUsageCounter.getBytesTx();
    }

    @Override
    public void updateCellTrafficCounter() {
        synchronized (this) {
            mCellUsageCounter.updateIncremental();
        }
    }

    /**
     * Start and end timestamps come straight from the cell counter without locking.
     */
    public long getCellStartTimeStamp() { return mCellUsageCounter.getStartTimeStamp(); }
    public long getCellEndTimeStamp() { return  mCellUsageCounter.getEndTimeStamp(); }

    /**
     * Returns the result of updateBytesRx, so reading cell bytes goes through the counter's update
     * method; getCellBytesTx does the same with updateBytesTx.
     */
    @Override
    public long getCellBytesRx(){
        return mCellUsageCounter.updateBytesRx();
    }

    @Override
    public long getCellTxCounter() { return mCellUsageCounter.getTxCounter(); }

    @Override
    public long getCellRxCounter(){ return mCellUsageCounter.getRxCounter(); }

    @Override
    public long getCellBytesTx(){
        return mCellUsageCounter.updateBytesTx();
    }

    @Override
    public void resetWiFiCounter() {
        synchronized (this) {
            mWifiUsageCounter.reset();
        }
    }

    @Override
    public void resetCellCounter() {
        synchronized (this) {
            mCellUsageCounter.reset();
        }
    }

}
