/*
 * Tracks Wi-Fi bytes for the current period by feeding cumulative readings into UsageCounter,
 * which accumulates the difference between successive calls to updateIncremental. The constructor
 * chooses the source once: a NetworkStatsManager Wi-Fi summary on Android M and later when both
 * permissions are held, else TrafficStats totals on N and later, else the wlan0 statistics files.
 * Nothing is saved to prefs, and a failed refresh keeps the old totals instead of switching
 * source.
 */
package com.sollevel.usageV2;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

public class WifiUsageCounter extends UsageCounter{
    private static final String TAG = "OM.Demeter.WifiUsageCounter";
    private final Context mContext;
    private long mTotalBytesRx;
    private long mTotalBytesTx;
    /**
     * Each file's first line must parse as a long; UsageCounter.updateFromInternalFile returns -1
     * when it cannot be read or parsed.
     */
    private static final String RX_FILE = "/sys/class/net/wlan0/statistics/rx_bytes";
    private static final String TX_FILE = "/sys/class/net/wlan0/statistics/tx_bytes";


    public WifiUsageCounter(Context context) {
        super();

        mContext = context;

        if(DeviceInfo.getAndroidSdkVersion()>=Build.VERSION_CODES.M)
            updateFromNetworkStatsManager();

        if(mSource == Source.DEFAULT) {

            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.N)
                updateFromTrafficStats();
            else
                updateFromInternalFile(true);
        }

        Log.i(TAG, String.format("WiFi Usages counter RxByte=%d, Txbytes=%d", mTotalBytesRx, mTotalBytesTx));

        // The baseline is set even when the readings are zero; in that case the next updateUsages
        // adds the whole current total.
        updateInitial(mTotalBytesTx, mTotalBytesRx);
    }

    /**
     * These overrides only widen access to public; both return bytes accumulated since the last
     * reset.
     */
    @Override
    public long getBytesTx() {
        return super.getBytesTx();
    }

    @Override
    public long getBytesRx() {
        return super.getBytesRx();
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void updateIncremental() {

        // The null check guards only the switch, so updateUsages runs either way; when a source
        // keeps the old totals the delta is zero.
        if (mSource != null)
            switch (mSource) {
            case NETWORK_STATS:
                if(!updateFromNetworkStatsManager())
                    Log.i(TAG, "Counter source has changed and this counter cannot be updated. Retaining old values");
                break;
            case INTERNAL_FILE:
                updateFromInternalFile(false);
                break;
            case TRAFFIC_STATS:
                updateFromTrafficStats();
                break;
        }
        updateUsages(mTotalBytesTx, mTotalBytesRx);
    }


    /**
     * With fallback true, as in the constructor, an unreadable file switches the source to
     * TrafficStats; with false, as on refresh, the totals and source stay unchanged.
     */
    private void updateFromInternalFile(boolean fallback) {

        long rxCount = updateFromInternalFile(RX_FILE);
        long txCount = updateFromInternalFile(TX_FILE);

        if(rxCount == -1 || txCount == -1){
            if(fallback)
                updateFromTrafficStats();
        } else{
            mTotalBytesRx = rxCount;
            mTotalBytesTx = txCount;
            mSource = Source.INTERNAL_FILE;
        }
    }


    private void updateFromTrafficStats() {
        // TrafficStats total counters include every network interface, not only Wi-Fi.
        mTotalBytesRx = TrafficStats.getTotalRxBytes();
        mTotalBytesTx = TrafficStats.getTotalTxBytes();
        mSource = Source.TRAFFIC_STATS;
    }
    private boolean updateFromNetworkStatsManager() {
        if (SolleVel.getUsageTracker().hasNetworkStatsPermission(mContext)
                && SolleVel.getUsageTracker().hasPhoneStatePermission(mContext)) {
            try {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) mContext.getSystemService(Context.NETWORK_STATS_SERVICE);
                // Wi-Fi is queried with an empty subscriber id from time 0 to now, though the
                // check above still requires the phone-state permission; any exception returns
                // false without logging.
                NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
                mTotalBytesRx = bucket.getRxBytes();
                mTotalBytesTx = bucket.getTxBytes();
                mSource = Source.NETWORK_STATS;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
