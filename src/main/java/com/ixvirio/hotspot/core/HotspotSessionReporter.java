/*
 * Keeps running mobile and wifi byte totals in one private SharedPreferences file. It samples raw
 * counters from a TrafficStats object and adds the change since the previous sample, using stored
 * tracker values that mark where the last sample ended. getUpdatedCounterValues is the hub: most
 * session and reporting methods call it first, so totals are current before wifi session deltas,
 * open or secure buckets, mobile generation buckets or the daily, weekly and monthly summaries are
 * read or rolled forward. A session opens with updateSessionStartValues, which snapshots the wifi
 * totals, and closes with sessionEnded, while updateAggregateTrafficStats rolls the session into
 * aggregates and hands them to an AnalyticsReporter. One static reentrant lock serialises this
 * work, and every long value is written through setSharedPrefLongValue.
 */
package com.ixvirio.hotspot.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances hold only a context, three flags and a reporter; all counter state lives in the
 * preferences file, so two instances built on contexts of the same app read and write the same
 * totals and trackers.
 */
public class HotspotSessionReporter {
    // ====== SHARED PREFERENCES VALUES ======
    private static final String OFFLOAD_BUNDLE = "offload-bundle";

    // Session start values
    private static final String OFFLOAD_WIFI_SESSION_START_TIME = "wifi-session-start-time";
    /**
     * SSID, BSSID and security are stored together under this one key as a comma-separated string;
     * see setWifiSessionStartSsid and getWifiSessionStartSsid for the format.
     */
    private static final String OFFLOAD_WIFI_SESSION_START_SSID = "wifi-session-start-ssid";
    private static final String OFFLOAD_WIFI_SESSION_START_SEQUENCE = "wifi-session-start-sequence";
    private static final String OFFLOAD_WIFI_SESSION_START_BSSID = "wifi-session-start-bssid";
    /**
     * Snapshot of the wifi totals taken when a session starts or is rolled forward; session deltas
     * are the current wifi totals minus these two values.
     */
    private static final String OFFLOAD_WIFI_SESSION_START_DATA_RX = "wifi-session-start-data-rx";
    private static final String OFFLOAD_WIFI_SESSION_START_DATA_TX = "wifi-session-start-data-tx";
    private static final String OFFLOAD_MOBILE_SESSION_START_DATA_TX = "mobile-session-start-data-tx";
    private static final String OFFLOAD_MOBILE_SESSION_START_DATA_RX = "mobile-session-start-data-rx";

    // Total bytes received
    private static final String OFFLOAD_WIFI_DATA_RX = "wifi-data-rx";
    private static final String OFFLOAD_MOBILE_DATA_RX = "mobile-data-rx";
    /**
     * The secure and open totals are separate from the raw wifi totals: they grow only when
     * sessionEnded or updateAggregateTrafficStats adds a session delta, into the pair chosen by
     * mWifiDataIsSecure.
     */
    private static final String OFFLOAD_SECURE_WIFI_DATA_RX = "wifi-secure-data-rx";
    private static final String OFFLOAD_OPEN_WIFI_DATA_RX = "wifi-open-data-rx";

    // Total bytes sent
    private static final String OFFLOAD_WIFI_DATA_TX = "wifi-data-tx";
    private static final String OFFLOAD_MOBILE_DATA_TX = "mobile-data-tx";
    private static final String OFFLOAD_SECURE_WIFI_DATA_TX = "wifi-secure-data-tx";
    private static final String OFFLOAD_OPEN_WIFI_DATA_TX = "wifi-open-data-tx";

    // track connections
    private static final String OFFLOAD_WIFI_CONNECTIONS = "wifi-connections";
    /**
     * Each accepted updateSessionStartValues call adds one to exactly one of these two counts,
     * picked by its isWifiDataSecure argument; clearAggregateSessionStats zeroes both.
     */
    private static final String OFFLOAD_SECURE_WIFI_CONNECTIONS = "secure-wifi-connections";

    // Update detail values
    private static final String OFFLOAD_MOBILE_DATA_RX_LAST_REPORT = "mobile-data-rx-last-report";
    /**
     * These markers hold how much of the mobile totals getSessionUpdateMobileRx and
     * getSessionUpdateMobileTx have already returned, so each call hands out only the growth since
     * the previous one.
     */
    private static final String OFFLOAD_MOBILE_DATA_TX_LAST_REPORT = "mobile-data-tx-last-report";

    // Update detail values
    private static final String OFFLOAD_MOBILE_DATA_RX_LAST_REPORT_BY_AGGREGATE_REPORT = "mobile-data-rx-last-agg-report";
    /**
     * A second, independent pair of markers, so the aggregate-report methods and the
     * session-update methods each compute their own deltas from the same mobile totals without
     * consuming each other's bytes.
     */
    private static final String OFFLOAD_MOBILE_DATA_TX_LAST_REPORT_BY_AGGREGATE_REPORT = "mobile-data-tx-last-agg-report";

    // Mobile bytes by network generation, reported via the aggregate reporting interface
    private static final String OFFLOAD_MOBILE_DATA_RX_AGGREGATE_UNK = "mobile-data-rx-aggregate-unk";
    /**
     * Generation buckets filled by getSessionUpdateMobileRx and getSessionUpdateMobileTx according
     * to mMobileDataIs4g, where null selects the unknown pair; they are read by
     * updateAggregateTrafficStats and zeroed by clearAggregateSessionStats.
     */
    private static final String OFFLOAD_MOBILE_DATA_TX_AGGREGATE_UNK = "mobile-data-tx-aggregate-unk";
    private static final String OFFLOAD_MOBILE_DATA_RX_AGGREGATE_3G = "mobile-data-rx-aggregate-3g";
    private static final String OFFLOAD_MOBILE_DATA_TX_AGGREGATE_3G = "mobile-data-tx-aggregate-3g";
    private static final String OFFLOAD_MOBILE_DATA_RX_AGGREGATE_4G = "mobile-data-rx-aggregate-4g";
    private static final String OFFLOAD_MOBILE_DATA_TX_AGGREGATE_4G = "mobile-data-tx-aggregate-4g";

    // Update tracker values
    private static final String OFFLOAD_MOBILE_DATA_RX_TRACKER = "mobile-data-rx-tracker";
    /**
     * Trackers hold the raw counter readings taken at the last sample, not totals; each sample
     * grows a total by the reading minus its tracker and then stores the reading as the new
     * tracker.
     */
    private static final String OFFLOAD_MOBILE_DATA_TX_TRACKER = "mobile-data-tx-tracker";
    private static final String OFFLOAD_WIFI_DATA_TX_TRACKER = "wifi-data-tx-tracker";
    private static final String OFFLOAD_WIFI_DATA_RX_TRACKER = "wifi-data-rx-tracker";

    // Usage summary stats
    private static final String USAGE_SUMMARY_DAILY_WIFI_RX = "usage-summary-daily-wifi-rx";
    /**
     * Usage summaries grow by every sample's deltas in updateUsageSummaryStats and return to 0
     * only through the matching resetUsageSummary method; nothing in this class decides when a
     * day, week or month ends.
     */
    private static final String USAGE_SUMMARY_DAILY_MOBILE_RX = "usage-summary-daily-mobile-rx";
    private static final String USAGE_SUMMARY_DAILY_WIFI_TX = "usage-summary-daily-wifi-tx";
    private static final String USAGE_SUMMARY_DAILY_MOBILE_TX = "usage-summary-daily-mobile-tx";

    private static final String USAGE_SUMMARY_WEEKLY_WIFI_RX = "usage-summary-weekly-wifi-rx";
    private static final String USAGE_SUMMARY_WEEKLY_MOBILE_RX = "usage-summary-weekly-mobile-rx";
    private static final String USAGE_SUMMARY_WEEKLY_WIFI_TX = "usage-summary-weekly-wifi-tx";
    private static final String USAGE_SUMMARY_WEEKLY_MOBILE_TX = "usage-summary-weekly-mobile-tx";

    private static final String USAGE_SUMMARY_MONTHLY_WIFI_RX = "usage-summary-monthly-wifi-rx";
    private static final String USAGE_SUMMARY_MONTHLY_MOBILE_RX = "usage-summary-monthly-mobile-rx";
    private static final String USAGE_SUMMARY_MONTHLY_WIFI_TX = "usage-summary-monthly-wifi-tx";
    private static final String USAGE_SUMMARY_MONTHLY_MOBILE_TX = "usage-summary-monthly-mobile-tx";

    private static final String TAG = "HotspotSessionReporter";
    
    /**
     * Static, so one lock guards every instance in the process. Because it is reentrant, a thread
     * already inside a locked public method can call getUpdatedCounterValues and the setters,
     * which lock again, without deadlocking; each lock() here is paired with an unlock() in a
     * finally block.
     */
    private static final Lock updateCountersLock = new ReentrantLock();

    /**
     * A class to store the counter values retrieved by the getUpdatedCounterValues method.
     */
    public class UpdatedCounters {
        /**
         * Inner, non-static class, so creating one needs an enclosing reporter instance. The
         * fields hold the cumulative totals after a sample, not the change since the previous
         * sample.
         */
        long mMobileRx, mMobileTx, mWifiRx, mWifiTx;
        
        public UpdatedCounters(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
            this.mMobileRx = mobileRx;
            this.mMobileTx = mobileTx;
            this.mWifiRx = wifiRx;
            this.mWifiTx = wifiTx;
        }
        
        @Override
        public String toString() {
            // For wifi rx 10, wifi tx 20, mobile rx 30 and mobile tx 40 this yields "WIFI:(10,
            // 20); MOBILE:(30, 40)".
            return "WIFI:("+mWifiRx+", "+mWifiTx+"); MOBILE:("+mMobileRx+", "+mMobileTx+")";
        }
        
        public long getWifiRx() { return mWifiRx; }
        public long getWifiTx() { return mWifiTx; }
        public long getMobileRx() { return mMobileRx; }
        public long getMobileTx() { return mMobileTx; }
    }
    
    private Context mContext = null;
    /**
     * Chooses whether session wifi deltas go to the secure or the open totals. Set by
     * updateSessionStartValues and setSecurityType and held only in memory, so a new instance
     * starts with the open pair.
     */
    private boolean mWifiDataIsSecure = false;
    /**
     * When false, the session and mobile getters below return 0 at once, without sampling and
     * without moving any marker.
     */
    private boolean mRegistered = false;
    /**
     * Tri-state: null until updateSessionStartValues or setMobile4G sets it, and while null the
     * mobile deltas are credited to the unknown-generation bucket.
     */
    private Boolean mMobileDataIs4g = null;
    /**
     * Receives the aggregate values in updateAggregateTrafficStats; the two-argument constructor
     * leaves it null, so reporting there needs the three-argument form.
     */
    private AnalyticsReporter mAnalyticsReporter = null;
    
    // extracting some common code
    private void unLockUpdateCounter() { updateCountersLock.unlock(); }
    private void lockUpdateCounter() { updateCountersLock.lock(); }
    
    /**
     * @param context
     * @param registered
     */
    public HotspotSessionReporter(Context context, boolean registered) {
        // Only the reference is kept; every preferences read and write in this class goes through
        // this context.
        this.mContext = context;
        this.mRegistered = registered;
        mAnalyticsReporter = null;
    }
    
    /**
     * @param context
     * @param registered
     * @param reporter
     */
    public HotspotSessionReporter(Context context, boolean registered, AnalyticsReporter reporter) {
        this.mContext = context;
        this.mRegistered = registered;
        mAnalyticsReporter = reporter;
    }
    
    /**
     * Final update to standing counters.
     */
    public void onShutDown() {
    	Hotspot.hotspotLog(TAG, "onShutDown");
       	// Passing false means the wifi totals advance only if wifi is reported connected right
       	// now. The trackers are saved either way, so a later sample counts only traffic after this
       	// point.
       	this.getUpdatedCounterValues(false);
    }
    
    /** 
     * Adds current stats to the previous values from shared preferences.  It is important to call this
     * before performing any other actions with the shared preference values to ensure that there is a current
     * update of the current totalized values.
     * 
     * @param wifiIsLive if true, the wifi totals are updated even when wifi is not reported as connected.
     * @return the updated mobile and wifi totals.
     */
    public UpdatedCounters getUpdatedCounterValues(boolean wifiIsLive) {
    	// Callers such as sessionEnded already hold the lock; the reentrant lock counts the nested
    	// acquisition, and the finally below releases just this level.
    	lockUpdateCounter();
    	try {
    		// A new TrafficStats per call; its four readings are the raw counters compared against
    		// the stored trackers.
    		TrafficStats stats = new TrafficStats();

    		// Attempt to determine if wifi is being used
    		boolean wifi = CoreUtils.isWifiConnected(mContext, null);
    	        
    		// Totals and trackers read as 0 when their keys have never been written, so the first
    		// sample counts each entire raw counter as new traffic.
    		long totalMobileRx = this.getMobileRxValue();
    		long totalMobileTx = this.getMobileTxValue();
    		long totalWifiRx = this.getWifiRxValue();
    		long totalWifiTx = this.getWifiTxValue();

    		// Set tracker values
    		long mRxt = this.getMobileRxValueTracker();
    		long mTxt = this.getMobileTxValueTracker();
    		long wRxt = this.getWifiRxValueTracker();
    		long wTxt = this.getWifiTxValueTracker();

    		long mobileReceived = 0;
    		long mobileSent = 0;
    		long wifiReceived = 0;
    		long wifiSent = 0;

    		long newMobileRx = 0;
    		long newMobileTx = 0;
    		// Wifi results start as the stored totals, so they come back unchanged when the wifi
    		// branch below is skipped.
    		long newWifiRx = totalWifiRx;
    		long newWifiTx = totalWifiTx;

    		// Retrieve current counts by network type, Wi-Fi or Mobile
    		mobileReceived = stats.getMobileRxBytes();
    		mobileSent = stats.getMobileTxBytes();
    		wifiReceived = stats.getWifiRxBytes();
    		wifiSent = stats.getWifiTxBytes();
    		
    		Hotspot.hotspotLog(TAG, "CURRENT STATS VALUES "+mobileReceived+" "+mobileSent+" "+wifiReceived+" "+wifiSent);
    		Hotspot.hotspotLog(TAG, "SAVED STATS VALUES "+totalMobileRx+" "+totalMobileTx+" "+totalWifiRx+" "+totalWifiTx);

    		// A counter below its tracker means the counters were reset
    		if (mobileReceived < mRxt) {
    			Hotspot.hotspotLog(TAG, "mobileReceived < mRxt: "+mobileReceived+" "+mRxt);
    			// Zeroing the tracker counts the whole new reading as fresh traffic: tracker 500
    			// and reading 200 give a delta of 200 rather than -300. Each of the four counters
    			// is checked on its own, so one can reset while the others keep their trackers.
    			mRxt = 0;
    		}
    		if (mobileSent < mTxt) {
    			Hotspot.hotspotLog(TAG, "mobileSent < mTxt: "+mobileSent+" "+mTxt);
    			mTxt = 0;
    		}
    		if (wifiReceived < wRxt) {
    			Hotspot.hotspotLog(TAG, "wifiReceived < wRxt: "+wifiReceived+" "+wRxt);
    			wRxt = 0;
           	}
    		if (wifiSent < wTxt) {
    			Hotspot.hotspotLog(TAG, "wifiSent < wTxt: "+wifiSent+" "+wTxt);
    			wTxt = 0;
    		}

    		// ----- UPDATING THE NEW VALUES -----
    		// Determine deltas from previous values to last updated values
    		long mobileReceivedDelta = mobileReceived - mRxt;
    		long mobileSentDelta = mobileSent - mTxt;
    		long wifiReceivedDelta = wifiReceived - wRxt;
    		long wifiSentDelta = wifiSent - wTxt;

    		// Adjust values
    		newMobileRx = totalMobileRx + mobileReceivedDelta;
    		// Worked example: stored mobile rx total 1000, tracker 500 and reading 800 give a
    		// delta of 300 and a new total of 1300; the tracker then becomes 800, so the next
    		// sample starts from there.
    		newMobileTx = totalMobileTx + mobileSentDelta;
    		// Wifi totals grow only when wifi is reported connected or the caller passes
    		// wifiIsLive. When both are false the wifi trackers below still move to the current
    		// readings, so the wifi bytes of this interval never reach the wifi totals.
    		if (wifi || wifiIsLive) {
    			newWifiRx = totalWifiRx + wifiReceivedDelta;
    			newWifiTx = totalWifiTx + wifiSentDelta;
    			this.setWifiRxValue(newWifiRx, false);
    			this.setWifiTxValue(newWifiTx, true);
    		}
    		this.setMobileRxValue(newMobileRx, false);
    		this.setMobileTxValue(newMobileTx, false);
    		this.setMobileRxValueTracker(mobileReceived, false);
    		this.setMobileTxValueTracker(mobileSent, false);
    		this.setWifiRxValueTracker(wifiReceived, false);
    		// apply() updates the in-memory preferences at once and writes to disk in the
    		// background, so every later read in this call sees the new values; this last write
    		// commits and blocks until it is written.
    		this.setWifiTxValueTracker(wifiSent, true);

    		// The summaries receive the raw deltas for all four counters, including the wifi
    		// deltas when the wifi totals above were not advanced.
    		updateUsageSummaryStats(mobileReceivedDelta, mobileSentDelta, wifiReceivedDelta, wifiSentDelta);

    		Hotspot.hotspotLog(TAG, "ADJUSTED STATS VALUES "+newMobileRx+" "+newMobileTx+" "+newWifiRx+" "+newWifiTx);

    		// The result holds totals, not deltas; when the wifi branch was skipped the wifi
    		// fields are the stored totals read at the start.
    		return new UpdatedCounters(newMobileRx, newMobileTx, newWifiRx, newWifiTx);
    	} finally {
    		unLockUpdateCounter();
    	}
    }
    
    // ------WIFI-------
    private long getWifiRxValue() {
        // Each getter opens the preferences file and returns 0 for a key never written; the same
        // pattern repeats for every long key in this class.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_DATA_RX, 0);
    }
    
    /**
     * The deprecated one-argument setters always commit synchronously; the two-argument forms let
     * a group of writes use apply() and commit only on the last one.
     */
    @Deprecated
    private void setWifiRxValue(long value) { this.setWifiRxValue(value, true); }
    private void setWifiRxValue(long value, boolean commit) {
    	// Goes through setSharedPrefCountValue, so a negative value is stored as 0.
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_DATA_RX, value, commit);
    }
    
    private long getWifiTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_DATA_TX, 0);
    }
    @Deprecated
    private void setWifiTxValue(long value) { this.setWifiTxValue(value, true); }
    private void setWifiTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_DATA_TX, value, commit);
    }
    
    //------SECURE WIFI------
    private long getSecureWifiRxValue() {
        // Secure and open buckets are written only with session deltas and read for reporting;
        // clearAggregateSessionStats zeroes both pairs.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_SECURE_WIFI_DATA_RX, 0);
    }
    @Deprecated
    private void setSecureWifiRxValue(long value) { this.setSecureWifiRxValue(value, true); }
    private void setSecureWifiRxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_SECURE_WIFI_DATA_RX, value, commit);
    }
    private long getSecureWifiTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_SECURE_WIFI_DATA_TX, 0);
    }
    @Deprecated
    private void setSecureWifiTxValue(long value) { this.setSecureWifiTxValue(value, true); }
    private void setSecureWifiTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_SECURE_WIFI_DATA_TX, value, commit);
    }
    
    //------OPEN WIFI------
    private long getOpenWifiRxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_OPEN_WIFI_DATA_RX, 0);
    }
    @Deprecated
    private void setOpenWifiRxValue(long value) { this.setOpenWifiRxValue(value, true); }
    private void setOpenWifiRxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_OPEN_WIFI_DATA_RX, value, commit);
    }
    private long getOpenWifiTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_OPEN_WIFI_DATA_TX, 0);
    }
    @Deprecated
    private void setOpenWifiTxValue(long value) { this.setOpenWifiTxValue(value, true); }
    private void setOpenWifiTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_OPEN_WIFI_DATA_TX, value, commit);
    }
    
    //------WIFI TRACKER------
    private long getWifiRxValueTracker() {
        // getUpdatedCounterValues and resetStats are the only writers of the wifi and mobile
        // trackers, and both store raw readings from TrafficStats.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_DATA_RX_TRACKER, 0);
    }
    @Deprecated
    private void setWifiRxValueTracker(long value) { this.setWifiRxValueTracker(value, true); }
    private void setWifiRxValueTracker(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_DATA_RX_TRACKER, value, commit);
    }
    private long getWifiTxValueTracker() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_DATA_TX_TRACKER, 0);
    }
    @Deprecated
    private void setWifiTxValueTracker(long value) { this.setWifiTxValueTracker(value, true); }
    private void setWifiTxValueTracker(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_DATA_TX_TRACKER, value, commit);
    }
    
    //------MOBILE------
    private long getMobileRxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX, 0);
    }
    @Deprecated
    private void setMobileRxValue(long value) { this.setMobileRxValue(value, true); }
    private void setMobileRxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX, value, commit);
    }
    private long getMobileTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX, 0);
    }
    @Deprecated
    private void setMobileTxValue(long value) { this.setMobileTxValue(value, true); }
    private void setMobileTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX, value, commit );
    }
    
    /**
     * Adds one sample's deltas to each of the twelve summary keys and is called only from
     * getUpdatedCounterValues, with the lock held. Example: daily wifi rx 2000 and a wifi rx delta
     * of 300 store 2300, and the weekly and monthly wifi rx keys grow by the same 300. Writes go
     * through setSharedPrefLongValue, so no clamping at 0 happens here.
     */
    private void updateUsageSummaryStats(long mobileReceivedDelta, long mobileSentDelta,
                                    long wifiReceivedDelta, long wifiSentDelta) {
    
        long dailyMobileRXOld = getUsageSummaryDailyMobileRX();
        long dailyMobileTXOld = getUsageSummaryDailyMobileTX();
        long dailyWifiRXOld = getUsageSummaryDailyWifiRX();
        long dailyWifiTXOld = getUsageSummaryDailyWifiTX();
        
        long dailyMobileRXNew = dailyMobileRXOld + mobileReceivedDelta;
        long dailyMobileTXNew = dailyMobileTXOld + mobileSentDelta;
        long dailyWifiRXNew = dailyWifiRXOld + wifiReceivedDelta;
        long dailyWifiTXNew = dailyWifiTXOld + wifiSentDelta;

        long weeklyMobileRXOld = getUsageSummaryWeeklyMobileRX();
        long weeklyMobileTXOld = getUsageSummaryWeeklyMobileTX();
        long weeklyWifiRXOld = getUsageSummaryWeeklyWifiRX();
        long weeklyWifiTXOld = getUsageSummaryWeeklyWifiTX();
        
        long weeklyMobileRXNew = getUsageSummaryWeeklyMobileRX() + mobileReceivedDelta;
        long weeklyMobileTXNew = getUsageSummaryWeeklyMobileTX() + mobileSentDelta;
        long weeklyWifiRXNew = getUsageSummaryWeeklyWifiRX() + wifiReceivedDelta;
        long weeklyWifiTXNew = getUsageSummaryWeeklyWifiTX() + wifiSentDelta;
        
        long monthlyMobileRXOld = getUsageSummaryMonthlyMobileRX();
        long monthlyMobileTXOld = getUsageSummaryMonthlyMobileTX();
        long monthlyWifiRXOld = getUsageSummaryMonthlyWifiRX();
        long monthlyWifiTXOld = getUsageSummaryMonthlyWifiTX();
        
        long monthlyMobileRXNew = getUsageSummaryMonthlyMobileRX() + mobileReceivedDelta;
        long monthlyMobileTXNew = getUsageSummaryMonthlyMobileTX() + mobileSentDelta;
        long monthlyWifiRXNew = getUsageSummaryMonthlyWifiRX() + wifiReceivedDelta;
        long monthlyWifiTXNew = getUsageSummaryMonthlyWifiTX() + wifiSentDelta;
        
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_MOBILE_RX, dailyMobileRXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_MOBILE_TX, dailyMobileTXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_WIFI_RX, dailyWifiRXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_WIFI_TX, dailyWifiTXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_MOBILE_RX, weeklyMobileRXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_MOBILE_TX, weeklyMobileTXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_WIFI_RX, weeklyWifiRXNew, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_WIFI_TX, weeklyWifiTXOld + wifiSentDelta, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_MOBILE_RX, monthlyMobileRXOld + mobileReceivedDelta, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_MOBILE_TX, monthlyMobileTXOld + mobileSentDelta, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_WIFI_RX, monthlyWifiRXOld + wifiReceivedDelta, false);
        // The last of the twelve writes commits; the earlier ones use apply().
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_WIFI_TX, monthlyWifiTXNew, true);
        
        Hotspot.hotspotLog(TAG,
                "updateUsageSummaryStats dailyWifiTXNew: " + dailyWifiTXNew
                + ", dailyWifiRXNew: " + dailyWifiRXNew
                + ", wifiTxDelta: " + wifiSentDelta
                + ", wifiRxDelta: " + wifiReceivedDelta);
    }
    
    /**
     * Only the four daily keys are zeroed; raw totals, trackers and the weekly and monthly
     * summaries keep their values, and the next sample adds just its new deltas to the daily keys.
     */
    public void resetUsageSummaryDaily() {
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_MOBILE_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_MOBILE_TX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_WIFI_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_DAILY_WIFI_TX, 0L, true);
    }
    
    /**
     * Same as the daily reset, applied to the four weekly keys only.
     */
    public void resetUsageSummaryWeekly() {
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_MOBILE_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_MOBILE_TX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_WIFI_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_WEEKLY_WIFI_TX, 0L, true);
    }
    
    /**
     * Same as the daily reset, applied to the four monthly keys only.
     */
    public void resetUsageSummaryMonthly() {
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_MOBILE_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_MOBILE_TX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_WIFI_RX, 0L, false);
        this.setSharedPrefLongValue(USAGE_SUMMARY_MONTHLY_WIFI_TX, 0L, true);
    }
    
    
    /**
     * These public summary getters neither sample nor take the lock, so they return the values as
     * of the last getUpdatedCounterValues call.
     */
    public long getUsageSummaryDailyMobileRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_DAILY_MOBILE_RX, 0);
    }
    public long getUsageSummaryDailyMobileTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_DAILY_MOBILE_TX, 0);
    }
    public long getUsageSummaryDailyWifiRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_DAILY_WIFI_RX, 0);
    }
    public long getUsageSummaryDailyWifiTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_DAILY_WIFI_TX, 0);
    }
    
    public long getUsageSummaryWeeklyMobileRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_WEEKLY_MOBILE_RX, 0);
    }
    public long getUsageSummaryWeeklyMobileTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_WEEKLY_MOBILE_TX, 0);
    }
    public long getUsageSummaryWeeklyWifiRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_WEEKLY_WIFI_RX, 0);
    }
    public long getUsageSummaryWeeklyWifiTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_WEEKLY_WIFI_TX, 0);
    }
    
    public long getUsageSummaryMonthlyMobileRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_MONTHLY_MOBILE_RX, 0);
    }
    public long getUsageSummaryMonthlyMobileTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_MONTHLY_MOBILE_TX, 0);
    }
    public long getUsageSummaryMonthlyWifiRX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_MONTHLY_WIFI_RX, 0);
    }
    public long getUsageSummaryMonthlyWifiTX() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(USAGE_SUMMARY_MONTHLY_WIFI_TX, 0);
    }

    //------MOBILE TRACKER------
    private long getMobileRxValueTracker() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_TRACKER, 0);
    }
    @Deprecated
    private void setMobileRxValueTracker(long value) { this.setMobileRxValueTracker(value, true); }
    private void setMobileRxValueTracker(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_TRACKER, value, commit);
    }
    private long getMobileTxValueTracker() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_TRACKER, 0);
    }
    @Deprecated
    private void setMobileTxValueTracker(long value) { this.setMobileTxValueTracker(value, true); }
    private void setMobileTxValueTracker(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_TRACKER, value, commit);
    }
    
    // ------WIFI SESSION START------
    private long getWifiSessionStartRxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_SESSION_START_DATA_RX, 0);
    }
    @Deprecated
    private void setWifiSessionStartRxValue(long value) { this.setWifiSessionStartRxValue(value, true); }
    private void setWifiSessionStartRxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_SESSION_START_DATA_RX, value, commit);
    }
    private long getWifiSessionStartTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_SESSION_START_DATA_TX, 0);
    }
    @Deprecated
    private void setWifiSessionStartTxValue(long value) { this.setWifiSessionStartTxValue(value, true); }
    private void setWifiSessionStartTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_SESSION_START_DATA_TX, value, commit);
    }
    private long getWifiSessionStartTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_SESSION_START_TIME, 0);
    }
    @Deprecated
    private void setWifiSessionStartTime(long value) { this.setWifiSessionStartTime(value, true); }
    private void setWifiSessionStartTime(long value, boolean commit) {
    	this.setSharedPrefLongValue(OFFLOAD_WIFI_SESSION_START_TIME, value, commit);
    }
    private long getMobileSessionStartRxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_SESSION_START_DATA_RX, 0);
    }
    @Deprecated
    private void setMobileSessionStartRxValue(long value) { this.setMobileSessionStartRxValue(value, true); }
    private void setMobileSessionStartRxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_SESSION_START_DATA_RX, value, commit);
    }
    private long getMobileSessionStartTxValue() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_MOBILE_SESSION_START_DATA_TX, 0);
    }
    @Deprecated
    private void setMobileSessionStartTxValue(long value) { this.setMobileSessionStartTxValue(value, true); }
    private void setMobileSessionStartTxValue(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_SESSION_START_DATA_TX, value, commit);
    }
    
    /**
     * Marker of how much mobile rx getSessionUpdateMobileRx has already returned.
     */
    private long getMobileRxValueLastReport() {
    	SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
    	return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_LAST_REPORT,0);
    }
    @Deprecated
    private void setMobileRxValueLastReport(long value) { this.setMobileRxValueLastReport(value, true); }
    private void setMobileRxValueLastReport(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_LAST_REPORT, value, commit);
    }
   
    /**
     * Marker of how much mobile rx getAndUpdateMobileRxSessionDataByAggregateReport has already
     * returned.
     */
    private long getMobileRxValueLastReportedByAggregateReport() {
    	SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
    	return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_LAST_REPORT_BY_AGGREGATE_REPORT,0);
    }
    @Deprecated
    private void setMobileRxValueLastReportedByAggregateReport(long value) { this.setMobileRxValueLastReportedByAggregateReport(value, true); }
    private void setMobileRxValueLastReportedByAggregateReport(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_LAST_REPORT_BY_AGGREGATE_REPORT, value, commit);
    }
    
    private long getMobileTxValueLastReportedByAggregateReport() {
    	SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
    	return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_LAST_REPORT_BY_AGGREGATE_REPORT,0);
    }
    @Deprecated
    private void setMobileTxValueLastReportedByAggregateReport(long value) { this.setMobileTxValueLastReportedByAggregateReport(value, true); }
    private void setMobileTxValueLastReportedByAggregateReport(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_LAST_REPORT_BY_AGGREGATE_REPORT, value, commit);
    }
    
    private long getMobileTxValueLastReport() {
    	SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
    	return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_LAST_REPORT,0);
    }
    @Deprecated
    private void setMobileTxValueLastReport(long value) { this.setMobileTxValueLastReport(value, true); }
    private void setMobileTxValueLastReport(long value, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_LAST_REPORT, value, commit);
    }
    
	/**
	 * Public generation-bucket getters do not sample, so they return what getSessionUpdateMobileRx
	 * and getSessionUpdateMobileTx last credited.
	 */
	public long getMobileRxValueAggregateUnknown() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_UNK, 0);
	}
	@Deprecated
	private void setMobileRxValueAggregateUnknown(long value) { this.setMobileRxValueAggregateUnknown(value, true); }
	private void setMobileRxValueAggregateUnknown(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_UNK, value, commit);
	}
	
	public long getMobileTxValueAggregateUnknown() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_UNK, 0);
	}
	@Deprecated
	private void setMobileTxValueAggregateUnknown(long value) { this.setMobileTxValueAggregateUnknown(value, true); }
	private void setMobileTxValueAggregateUnknown(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_UNK, value, commit);
	}
	
	public long getMobileRxValueAggregate3G() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_3G, 0);
	}
	@Deprecated
	private void setMobileRxValueAggregate3G(long value) { this.setMobileRxValueAggregate3G(value, true); }
	private void setMobileRxValueAggregate3G(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_3G, value, commit);
	}
	
	public long getMobileTxValueAggregate3G() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_3G, 0);
	}
	@Deprecated
	private void setMobileTxValueAggregate3G(long value) { this.setMobileTxValueAggregate3G(value, true); }
	private void setMobileTxValueAggregate3G(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_3G, value, commit);
	}
	
	public long getMobileRxValueAggregate4G() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_4G, 0);
	}
	@Deprecated
	private void setMobileRxValueAggregate4G(long value) { this.setMobileRxValueAggregate4G(value, true); }
	private void setMobileRxValueAggregate4G(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_RX_AGGREGATE_4G, value, commit);
	}
	
	public long getMobileTxValueAggregate4G() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_4G, 0);
	}
	@Deprecated
	private void setMobileTxValueAggregate4G(long value) { this.setMobileTxValueAggregate4G(value, true); }
	private void setMobileTxValueAggregate4G(long value, boolean commit) {
		this.setSharedPrefCountValue(OFFLOAD_MOBILE_DATA_TX_AGGREGATE_4G, value, commit);
	}
	
    /**
     * This method should be performed on a new session start. It will record current counter
     * values.
     */
    public void updateSessionStartValues(long sessionStartTime, SSID ssid, boolean isWifiDataSecure, boolean ignoreSSID, boolean mobileDataIs4g) {
        // With a null ssid nothing is recorded and the lock is never taken.
        if (ssid == null) {
            Hotspot.hotspotLog(TAG, "ssid AND bssid null, bypassing updateSessionStartValues");
            return;
        }
        // Parsed back from the stored string; null when no session is recorded or when the string
        // does not split into exactly three parts.
        SSID session_ssid = this.getWifiSessionStartSsid();

        // Don't set defaults unless given a different SSID, otherwise session will alter regularly
        if (!ignoreSSID && session_ssid != null && ssid.compareTo(session_ssid, SSID.MODE_ALL)) { return; }
    	
        // Reached only for a different network, when no session SSID is stored, or when ignoreSSID
        // is set; a repeated call for the same network under MODE_ALL has already returned, so its
        // start time and start totals stay unchanged.
        lockUpdateCounter();
        try {
        	// Sampling with wifiIsLive true moves traffic up to now into the wifi totals before
        	// they are copied as this session's start values; otherwise bytes from before the
        	// start would later show up in this session's deltas.
        	this.getUpdatedCounterValues(true);
	        this.setWifiSessionStartSsid(ssid, false);
	        this.setWifiSessionStartTime(sessionStartTime, false);
	        this.setWifiSessionStartTxValue(this.getWifiTxValue(),false);
	        // The start totals now equal the current wifi totals, so right after this call every
	        // session delta is 0.
	        this.setWifiSessionStartRxValue(this.getWifiRxValue(),true);
	        this.mWifiDataIsSecure = isWifiDataSecure;
	        this.mMobileDataIs4g = mobileDataIs4g;
	        // update connection counters
	        if (isWifiDataSecure) {
	            // Each accepted start bumps exactly one connection count, the secure one when
	            // isWifiDataSecure is true.
	            long conns = this.getSecureWifiConnections();
	            this.setSecureWifiConnections(conns+1, true);
	        } else {
	            long conns = this.getWifiConnections();
	            this.setWifiConnections(conns+1, true);
	        }
        } catch (Exception e) {
        	// Any exception is logged and swallowed; writes made before it stay in place and the
        	// finally still releases the lock.
        	Hotspot.hotspotLog(TAG, "Exception in updateSessionStartValues: "+e.toString());
        } finally {
        	unLockUpdateCounter();
        }
    }
    
    public void sessionEnded() {
    	lockUpdateCounter();
    	try {
    		// Sampling with true counts the final wifi traffic even if wifi is no longer reported
    		// connected.
    		this.getUpdatedCounterValues(true);
    		// Example: start wifi rx 1000 and wifi rx total 4000 after the sample give a delta of
    		// 3000, which is added below to the open or secure rx bucket.
    		long wifiRxDelta = this.getWifiRxValue() - this.getWifiSessionStartRxValue();
    		long wifiTxDelta = this.getWifiTxValue() - this.getWifiSessionStartTxValue();

    		// Clearing the SSID (putString with null removes the key) makes the next
    		// updateSessionStartValues call start a new session even for the same network; the
    		// start time is stored as 0.
    		this.setWifiSessionStartSsid(null, false);
    		this.setWifiSessionStartTime(0, true);
	    	if (this.mWifiDataIsSecure) {
	        	long secureWifiTx = this.getSecureWifiTxValue();
	        	long secureWifiRx = this.getSecureWifiRxValue();
	            secureWifiTx+=wifiTxDelta;
	            secureWifiRx+=wifiRxDelta;
	            this.setSecureWifiTxValue(secureWifiTx, true);
	            this.setSecureWifiRxValue(secureWifiRx, true);
	       } else { 
	        	long openWifiTx = this.getOpenWifiTxValue();
	        	long openWifiRx = this.getOpenWifiRxValue();
	            openWifiTx+=wifiTxDelta;
	            openWifiRx+=wifiRxDelta;
	            this.setOpenWifiTxValue(openWifiTx,false);
	            this.setOpenWifiRxValue(openWifiRx,true);
	    	}
	    	// reset total before the next sessionupdate can update;
	        this.setWifiSessionStartTxValue(this.getWifiTxValue(),false);
	        // Moving the start values to the current totals makes later deltas begin at 0, so
	        // updateAggregateTrafficStats or another sessionEnded call cannot add the same bytes
	        // to a bucket a second time.
	        this.setWifiSessionStartRxValue(this.getWifiRxValue(),true);
    	} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in sessionEnded: "+e.toString());    	
    	} finally {
    		unLockUpdateCounter();
    	}
    }
    
    /**
     * Returns the session start time and SSID together with the wifi usage since the session started,
     * as the delta between the current and session-start values. Does not change the session-start values.
     */
    public String getSessionEndHeader() {
    	lockUpdateCounter();
    	try {
	    	getUpdatedCounterValues(false); // can't use true, the session isn't ended.
	        long wifiRxDelta = this.getWifiRxValue() - this.getWifiSessionStartRxValue();
	        long wifiTxDelta = this.getWifiTxValue() - this.getWifiSessionStartTxValue();
	        SSID ssid = this.getWifiSessionStartSsid();
	        // The start time is printed as stored, and "(null)" stands in for both name and BSSID
	        // when no session SSID is stored. Example: start time 0, no SSID and deltas 3000 and
	        // 500 give "0 (null) (null) 3000 500"; negative deltas are not clamped here.
	        return ""+this.getWifiSessionStartTime()+" "+ (ssid != null ? ssid.toString() : "(null)")+" "+(ssid != null ? ssid.getBssid() : "(null)")+" "+wifiRxDelta+" "+wifiTxDelta;
    	} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in getSessionEndHeader: "+e.toString());
    		return "";
    	} finally {
    		unLockUpdateCounter();
    	}
    }
    
    /**
     * Returns the wifi usage since the session started, as the delta between the current and
     * session-start values. Does not change the session-start values.
     */
    public String getSessionUpdateHeader() {
    	lockUpdateCounter();
    	try {
	    	getUpdatedCounterValues(false); // can't use true, the session isn't ended.
	        long wifiRxDelta = this.getWifiRxValue() - this.getWifiSessionStartRxValue();
	        long wifiTxDelta = this.getWifiTxValue() - this.getWifiSessionStartTxValue();
	        // Example: deltas 3000 and 500 give "3000 500"; unlike getSessionUpdateRx, negatives
	        // are printed as they are, and "" is returned on any exception.
	        return ""+wifiRxDelta+" "+wifiTxDelta;
    	} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in getSessionUpdateHeader: "+e.toString());
    		return "";
    	} finally {
    		unLockUpdateCounter();
    	}
    }
    
    /**
     * Adds the current session's wifi traffic to the open/secure totals and passes the aggregate
     * values to the analytics reporter, leaving the session open.
     */
    public void updateAggregateTrafficStats(boolean fromSession) {
    	lockUpdateCounter();
    	try {
    		getUpdatedCounterValues(false); // UPDATE FIRST, THEN GET THE VALUES
	    	// These deltas are measured against the session start values, which this method then
	    	// moves forward to the current totals.
	    	long rxd = this.getWifiRxValue() - this.getWifiSessionStartRxValue();
	    	long txd = this.getWifiTxValue() - this.getWifiSessionStartTxValue();
	    	// The bucket follows mWifiDataIsSecure at the time of this call, which setSecurityType
	    	// can change in the middle of a session.
	    	if (this.mWifiDataIsSecure) {
	        	long secureWifiTx = this.getSecureWifiTxValue();
	        	long secureWifiRx = this.getSecureWifiRxValue();
	            secureWifiTx+=txd;
	            secureWifiRx+=rxd;
	            this.setSecureWifiTxValue(secureWifiTx, false);
	            this.setSecureWifiRxValue(secureWifiRx, true);
	       } else { 
	        	long openWifiTx = this.getOpenWifiTxValue();
	        	long openWifiRx = this.getOpenWifiRxValue();
	            openWifiTx+=txd;
	            openWifiRx+=rxd;
	            this.setOpenWifiTxValue(openWifiTx,false);
	            this.setOpenWifiRxValue(openWifiRx,true);
	    	}
	
	    	// Rolling the start values forward here keeps sessionEnded and the next call of this
	    	// method from adding the same wifi bytes again.
	    	this.setWifiSessionStartTxValue(this.getWifiTxValue(), false);
	    	this.setWifiSessionStartRxValue(this.getWifiRxValue(), true);
	    	this.getSessionUpdateRx();
			this.getSessionUpdateTx();
	
			// The values sent are cumulative buckets and connection counts, not deltas; they keep
			// growing across calls until clearAggregateSessionStats zeroes them.
			mAnalyticsReporter.setValue("srorx", this.getOpenWifiRxValue());
			mAnalyticsReporter.setValue("srotx", this.getOpenWifiTxValue());
			mAnalyticsReporter.setValue("srsrx", this.getSecureWifiRxValue());
			mAnalyticsReporter.setValue("srstx", this.getSecureWifiTxValue());
			mAnalyticsReporter.setValue("sroct", this.getWifiConnections());
			mAnalyticsReporter.setValue("srsct", this.getSecureWifiConnections());
	    	// Both branches call the aggregate-report methods, which advance their markers, so
	    	// mobile bytes sent here are not returned again by a later call; only the non-session
	    	// branch also sends the generation buckets.
	    	if (fromSession) {
	    		mAnalyticsReporter.setValue("srmurx", getAndUpdateMobileRxSessionDataByAggregateReport());
				mAnalyticsReporter.setValue("srmutx", getAndUpdateMobileTxSessionDataByAggregateReport());
	    	} else {
	    		mAnalyticsReporter.setValue("srmurx", getAndUpdateMobileRxSessionDataByAggregateReport());
	    		mAnalyticsReporter.setValue("srmutx", getAndUpdateMobileTxSessionDataByAggregateReport());
				
				mAnalyticsReporter.setValue("srmurx", getMobileRxValueAggregateUnknown());
				mAnalyticsReporter.setValue("srmutx", getMobileTxValueAggregateUnknown());
				
				mAnalyticsReporter.setValue("srm3rx", getMobileRxValueAggregate3G());
				mAnalyticsReporter.setValue("srm3tx", getMobileTxValueAggregate3G());
				mAnalyticsReporter.setValue("srm4rx", getMobileRxValueAggregate4G());
				mAnalyticsReporter.setValue("srm4tx", getMobileTxValueAggregate4G());
	    	}
        } catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in updateAggregateTrafficStats: "+e.toString());    	
    	} finally {
    		unLockUpdateCounter();
    	}
    }
    
	/**
	 * Zeroes the buckets and connection counts that updateAggregateTrafficStats reports. Raw
	 * totals, trackers, session start values, both kinds of last-report markers and the usage
	 * summaries are left as they are.
	 */
	public void clearAggregateSessionStats() { 
		lockUpdateCounter();
		try {
	        this.setOpenWifiRxValue(0,false);
	        this.setOpenWifiTxValue(0,false);
	        this.setSecureWifiRxValue(0,false);
	        this.setSecureWifiTxValue(0,false);
	        this.setSecureWifiConnections(0,false);
	        this.setWifiConnections(0,false);
	        this.setMobileRxValueAggregateUnknown(0,false);
	        this.setMobileTxValueAggregateUnknown(0,false);
	        this.setMobileRxValueAggregate3G(0,false);
	        this.setMobileTxValueAggregate3G(0,false);
	        this.setMobileRxValueAggregate4G(0,false);
	        this.setMobileTxValueAggregate4G(0,true);
		} finally {
			unLockUpdateCounter();
		}
	}
	
    // ---------------- GETTERS ----------------
	public long getSessionUpdateRx() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			this.getUpdatedCounterValues(false);
			// The delta runs from the session start and this method does not move the start, so
			// repeated calls return the growing session total. After resetStats zeroes the totals
			// the start can exceed them, and the clamp then returns 0.
			long wifiRxDelta = this.getWifiRxValue() - this.getWifiSessionStartRxValue();
			return wifiRxDelta < 0 ? 0 : wifiRxDelta;
		} finally {
			unLockUpdateCounter();
		}
	}
	
	public long getSessionUpdateTx() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			this.getUpdatedCounterValues(false);
			long wifiTxDelta = this.getWifiTxValue() - this.getWifiSessionStartTxValue();
			return wifiTxDelta < 0 ? 0 : wifiTxDelta;
		} finally {
			unLockUpdateCounter();
		}
	}
	
	public long getAndUpdateMobileRxSessionDataByAggregateReport() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			this.getUpdatedCounterValues(false);
			long rxd = this.getMobileRxValue() - this.getMobileRxValueLastReportedByAggregateReport();
			// A negative difference means the total fell below the marker, as after resetStats;
			// the whole current total is returned and the marker reset to it, so marker 3000 and
			// total 100 return 100 and store 100. Normally marker 3000 and total 5000 return 2000
			// and store 5000; equal values return 0 and write nothing.
			if (rxd < 0) {
				rxd = this.getMobileRxValue();
				this.setMobileRxValueLastReportedByAggregateReport(rxd, true);
			} else if (rxd > 0) {
				this.setMobileRxValueLastReportedByAggregateReport(this.getMobileRxValueLastReportedByAggregateReport()+rxd, true);
			}
			return rxd;
		} finally {
			unLockUpdateCounter();
		}
	}
	
	public long getSessionUpdateMobileRx() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			getUpdatedCounterValues(false);
			// Same marker logic as the aggregate-report version but on its own marker, and each
			// delta is also credited to one generation bucket below.
			long rxd = this.getMobileRxValue() - this.getMobileRxValueLastReport();
			if (rxd < 0) {
				rxd = this.getMobileRxValue();
				this.setMobileRxValueLastReport(rxd, false);
			} else if (rxd > 0) {
				this.setMobileRxValueLastReport(this.getMobileRxValueLastReport()+rxd, false);
			}
			// now that we have data, set our countersets!
			if (mMobileDataIs4g == null) {
				// The bucket follows mMobileDataIs4g as it stands when this runs, not when the
				// bytes flowed; setMobile4G calls this before changing the flag so that earlier
				// bytes go to the previous generation.
				this.setMobileRxValueAggregateUnknown(this.getMobileRxValueAggregateUnknown()+rxd,false);
			} else if (mMobileDataIs4g) {
				this.setMobileRxValueAggregate4G(this.getMobileRxValueAggregate4G()+rxd,false);
			} else {
				this.setMobileRxValueAggregate3G(this.getMobileRxValueAggregate3G()+rxd, true);
			}
			return rxd;
		} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in getSessionUpdateMobileRx: "+e.toString());
    		return 0;
    	} finally {
    		unLockUpdateCounter();
    	}
	}
	
	public long getAndUpdateMobileTxSessionDataByAggregateReport() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			this.getUpdatedCounterValues(false);
			// Transmit counterpart of getAndUpdateMobileRxSessionDataByAggregateReport: a negative
			// difference returns the whole total and resets the marker, a positive one advances
			// the marker by the returned amount.
			long txd = this.getMobileTxValue() - this.getMobileTxValueLastReportedByAggregateReport();
			if (txd < 0) {
				txd = this.getMobileTxValue();
				this.setMobileTxValueLastReportedByAggregateReport(txd, true);
			} else if (txd > 0) {
				this.setMobileTxValueLastReportedByAggregateReport(this.getMobileTxValueLastReportedByAggregateReport()+txd, true);
			}
			return txd;
		} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in getAndUpdateMobileTxSessionDataByAggregateReport: "+e.toString());
    		return 0;
    	} finally {
    		unLockUpdateCounter();
    	}
	}
	
	public long getSessionUpdateMobileTx() {
		if (!this.mRegistered) { return 0; } // if we're not registered, return 0 and abort.
		lockUpdateCounter();
		try {
			getUpdatedCounterValues(false);
			// Transmit counterpart of getSessionUpdateMobileRx, with its own marker and the same
			// choice of generation bucket.
			long txd = this.getMobileTxValue() - this.getMobileTxValueLastReport();
			if (txd < 0) {
				txd = this.getMobileTxValue();
				this.setMobileTxValueLastReport(txd, false);
			} else if (txd > 0) {
				this.setMobileTxValueLastReport(this.getMobileTxValueLastReport()+txd, false);
			}
			// now that we have data, set our countersets!
			if (mMobileDataIs4g == null) {
				this.setMobileTxValueAggregateUnknown(this.getMobileTxValueAggregateUnknown()+txd,false);
			} else if (mMobileDataIs4g) {
				this.setMobileTxValueAggregate4G(this.getMobileTxValueAggregate4G()+txd,false);
			} else {
				this.setMobileTxValueAggregate3G(this.getMobileTxValueAggregate3G()+txd,true);
			}
			return txd;
		} catch (Exception e) {
    		Hotspot.hotspotLog(TAG, "Exception in getSessionUpdateMobileTx: "+e.toString());
    		return 0;
    	} finally {
    		unLockUpdateCounter();
    	}
	}
	

	public void resetStats() {
	    // Zeroes the four raw totals and sets each tracker to the current reading, so the next
	    // sample counts only traffic after this call instead of the whole counter. Session start
	    // values, markers, buckets and summaries keep their values, and each write takes the lock
	    // on its own.
	    TrafficStats ts = new TrafficStats();
        this.setWifiRxValue(0,false);
        this.setWifiTxValue(0,false);
        this.setMobileRxValue(0,false);
        this.setMobileTxValue(0,true);
    
        this.setWifiRxValueTracker(ts.getWifiRxBytes(),false);
        this.setWifiTxValueTracker(ts.getWifiTxBytes(),false);
        this.setMobileRxValueTracker(ts.getMobileRxBytes(),false);
        this.setMobileTxValueTracker(ts.getMobileTxBytes(),true);
	}
	
    // -------------------- CONNECTIONS TRACKER -------------------------
    @Deprecated
    private void setWifiConnections(long val) { this.setWifiConnections(val, true); }
    private void setWifiConnections(long val, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_WIFI_CONNECTIONS, val, commit);
    }
    
    private long getWifiConnections() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_WIFI_CONNECTIONS, 0);
    }
    
    @Deprecated
    private void setSecureWifiConnections(long val) { this.setSecureWifiConnections(val, true); }
    private void setSecureWifiConnections(long val, boolean commit) {
    	this.setSharedPrefCountValue(OFFLOAD_SECURE_WIFI_CONNECTIONS, val, commit);
    }
    
    private long getSecureWifiConnections() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(OFFLOAD_SECURE_WIFI_CONNECTIONS, 0);
    }
    
    /**
     * Changes only the in-memory flag; the next roll-forward credits the whole pending session
     * delta to the newly selected bucket.
     */
    public void setSecurityType(boolean wifiSecure) {
    	this.mWifiDataIsSecure = wifiSecure;
    }
    public void setMobile4G(boolean is4g) {
    	Hotspot.hotspotLog(TAG,"setMobile4G "+is4g);
    	// Flushes pending mobile bytes into the bucket of the current generation before the flag
    	// changes. When unregistered both calls return 0 without crediting anything, and the flag
    	// still changes.
    	this.getSessionUpdateMobileRx();
    	this.getSessionUpdateMobileTx();
    	this.mMobileDataIs4g = is4g;
    }
    
    
    //------------------ HELPERS ------------------------------
    
    @Deprecated
    private void setWifiSessionStartSsid(SSID ssid) { this.setWifiSessionStartSsid(ssid, true); }
    private void setWifiSessionStartSsid(SSID ssid, boolean commit) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        if (ssid != null) {
            // stored as "ssid,bssid,security"
            Boolean securemode = ssid.secure();
            // Stored as "ssid,bssid,security", with unknown security written as the text null. A
            // name or BSSID containing a comma produces more than three parts, and
            // getWifiSessionStartSsid then returns null.
            edit.putString(OFFLOAD_WIFI_SESSION_START_SSID,String.format("%s,%s,%s", ssid.getString(), ssid.getBssid(), securemode == null ? "null" : securemode ? "true" : "false"));
        } else {
            // putString with null removes the key, so the getter's default null comes back.
            edit.putString(OFFLOAD_WIFI_SESSION_START_SSID,null);
        }
        // commit() writes synchronously before returning, while apply() returns at once and writes
        // in the background.
        if (commit) { edit.commit(); } else { edit.apply(); }
    }
    
    private SSID getWifiSessionStartSsid() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
        String ssidstring = sharedPref.getString(OFFLOAD_WIFI_SESSION_START_SSID, null);
        if (ssidstring != null) {
            String[] vals = ssidstring.split(",");
            // Exactly three parts are required; any other count is treated like no stored session,
            // so updateSessionStartValues starts a new one. A third part of "null" leaves the
            // security unset.
            if (vals.length == 3) {
                SSID ssid = new SSID(vals[0], vals[1]);
                if (vals[2].equals("true")) { ssid.setSecurity(true); }
                else if (vals[2].equals("false")){ ssid.setSecurity(false); }
                return ssid;
            } else {
                return null;
            }
        }
        return null;
    }
    
    private void setSharedPrefCountValue(String key, long val, boolean commit) {
    	// Count keys never hold negatives: a negative value is stored as 0. Session start time and
    	// usage summary keys call setSharedPrefLongValue directly and are not clamped.
    	if (val < 0) { 
    		val = 0; 
    	}
    	this.setSharedPrefLongValue(key,val, commit);
    }
    
    private void setSharedPrefLongValue(String key, long val, boolean commit) {
    	// Every write takes the lock, and a thread already inside a locked method simply re-enters
    	// it. Each call creates its own editor, so each write is a separate apply() or commit().
    	lockUpdateCounter();
    	try {
	    	SharedPreferences sharedPref = mContext.getSharedPreferences(OFFLOAD_BUNDLE, Context.MODE_PRIVATE);
	        SharedPreferences.Editor edit = sharedPref.edit();
	        edit.putLong(key,val);
	        if (commit) { edit.commit(); } else { edit.apply(); }
    	} finally {
    		this.unLockUpdateCounter();
    	}
    }

	/**
	 * Affects only later calls to the gated getters; getUpdatedCounterValues does not check this
	 * flag, so totals keep advancing either way.
	 */
	public void setRegistration(boolean registered) {
		mRegistered = registered;
	}	
}
