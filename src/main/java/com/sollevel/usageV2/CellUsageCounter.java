/*
 * Tracks mobile-data bytes for the current period by feeding cumulative device totals into
 * UsageCounter, which adds the difference between successive readings. The constructor picks a
 * source in order: totals saved in ApplicationPrefs if both are positive, then a
 * NetworkStatsManager query on Android M and later, then TrafficStats mobile counters.
 * updateIncremental must then be called repeatedly to refresh the totals and accumulate the
 * deltas, and it drops to TrafficStats for good once a NetworkStatsManager query fails. In
 * NETWORK_STATS mode, reset and the updateBytes methods write the totals back to prefs, so a later
 * instance can start from them.
 */
package com.sollevel.usageV2;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

public class CellUsageCounter extends UsageCounter {

    private static final String TAG = "OM.Demeter.CellUsageCounter";

    private final Context mContext;
    /**
     * Latest cumulative readings from whichever source mSource names; updateUsages receives them
     * as the current counters.
     */
    private long mTotalBytesRx;
    private long mTotalBytesTx;
    /**
     * Values read from prefs once, at construction; reset uses them only to decide whether stored
     * values need clearing.
     */
    private long mPrefBytesRx;
    private long mPrefBytesTx;
    ApplicationPrefs mApplicationPref;

    public CellUsageCounter(Context context) {
        super();
        mContext = context;
        mApplicationPref = ApplicationPrefs.getInstance(context);
        mPrefBytesRx = mApplicationPref.getCellRxCounter();
        mPrefBytesTx = mApplicationPref.getCellTxCounter();

        // Stored values are used only when both are positive. The source is marked NETWORK_STATS
        // without a query, so the first updateIncremental measures the fresh query against these
        // stored totals.
        if (mPrefBytesRx > 0 && mPrefBytesTx > 0) {
            mTotalBytesRx = mPrefBytesRx;
            mTotalBytesTx = mPrefBytesTx;
            mSource = Source.NETWORK_STATS;
        } else {
            if (DeviceInfo.getAndroidSdkVersion() >= android.os.Build.VERSION_CODES.M)
                updateFromNetworkStatsManager();

            // Still DEFAULT means the query was skipped before M or returned false, for example
            // without the required permissions.
            if (mSource == Source.DEFAULT)
                updateFromTrafficStats();
        }

        Log.i(TAG, String.format("On Initial Cell Usages counter RxByte=%d, Txbytes=%d", mTotalBytesRx, mTotalBytesTx));
        // If either total is zero the baseline stays at -1, so the first updateUsages only records
        // a baseline and adds nothing.
        if (mTotalBytesTx > 0 && mTotalBytesRx > 0)
            updateInitial(mTotalBytesTx, mTotalBytesRx);
    }

    /**
     * Save total byte usages
     */
    @Override
    public void reset() {
        // Save total byte
        // On reconnect will continuosly add bytes
        if(mSource == Source.NETWORK_STATS) {
            // Saving the totals lets the next constructor take them as its starting totals and
            // baseline.
            mApplicationPref.setCellRxCounter(mTotalBytesRx);
            mApplicationPref.setCellTxCounter(mTotalBytesTx);
        } else {
            /* Clear Stored Values if Source is Traffic Stats */
            if (mPrefBytesRx > 0 || mPrefBytesTx > 0) {
                // TrafficStats totals are not saved, so positive values read at construction are
                // zeroed and the next constructor will not reuse them.
                mApplicationPref.setCellRxCounter(0);
                mApplicationPref.setCellTxCounter(0);
            }
        }
        Log.i(TAG, String.format("OnReset Cell Usages counter RxByte=%d, Txbytes=%d", mTotalBytesRx, mTotalBytesTx));
        super.reset();
    }

    /**
     * Returns bytes accumulated since the last reset, not the cumulative total; in NETWORK_STATS
     * mode it also saves the current total first.
     */
    public long updateBytesTx() {
        if (mSource == Source.NETWORK_STATS) mApplicationPref.setCellTxCounter(mTotalBytesTx);
        return super.getBytesTx();
    }

    public long updateBytesRx() {
        if (mSource == Source.NETWORK_STATS) mApplicationPref.setCellRxCounter(mTotalBytesRx);
        return super.getBytesRx();
    }

    public long getTxCounter() {return mTotalBytesTx;}

    public long getRxCounter() { return mTotalBytesRx; }

    public void updateIncremental() {
        if (mSource != null) {
            switch (mSource) {
                case NETWORK_STATS:
                    // A failed query leaves the totals untouched, so the counter is rebased on
                    // TrafficStats. The new readings become the baseline, or -1 if either is zero,
                    // which makes the updateUsages below add nothing for this call, and the saved
                    // prefs are cleared.
                    if (!updateFromNetworkStatsManager()) {
                        Log.i(TAG, "Counter source has changed and this counter cannot be updated, initialize again");
                        updateFromTrafficStats();
                        if (mTotalBytesTx > 0 && mTotalBytesRx > 0)
                            updateInitial(mTotalBytesTx, mTotalBytesRx);
                        else
                            updateInitial(-1,-1);
                        mApplicationPref.setCellRxCounter(0);
                        mApplicationPref.setCellTxCounter(0);
                        mSource = Source.TRAFFIC_STATS;
                    }
                    break;
                case TRAFFIC_STATS:
                    updateFromTrafficStats();
                    break;
            }
            // Example: with baseline tx 500, rx 1000 and new totals tx 700, rx 1500, it adds 200
            // and 500 bytes; if either total falls below its baseline, neither is added.
            updateUsages(mTotalBytesTx, mTotalBytesRx);
        }
    }

    private void updateFromTrafficStats() {
        mTotalBytesRx = TrafficStats.getMobileRxBytes();
        mTotalBytesTx = TrafficStats.getMobileTxBytes();
        mSource = Source.TRAFFIC_STATS;
    }

    private boolean updateFromNetworkStatsManager() {
        if (SolleVel.getUsageTracker().hasNetworkStatsPermission(mContext)
                && SolleVel.getUsageTracker().hasPhoneStatePermission(mContext)) {
                try {
                    NetworkStatsManager networkStatsManager = (NetworkStatsManager) mContext.getSystemService(Context.NETWORK_STATS_SERVICE);
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // A null TelephonyManager gives an empty subscriber id instead of skipping the
                    // query.
                    String subscriberId = telephonyManager != null ? telephonyManager.getSubscriberId() : "";
                    Log.d(TAG, "subscriberId " + subscriberId);
                    // Sums all mobile traffic from time 0 to now, giving a cumulative total that
                    // later calls can be compared against.
                    NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis());
                    mTotalBytesRx = bucket.getRxBytes();
                    mTotalBytesTx = bucket.getTxBytes();
                    Log.d(TAG, String.format("Cell Usages counter RxByte=%d, Txbytes=%d", mTotalBytesRx, mTotalBytesTx));
                    mSource = Source.NETWORK_STATS;
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
        }
        return false;
    }
}
