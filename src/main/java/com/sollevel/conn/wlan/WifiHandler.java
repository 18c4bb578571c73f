package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanEndRequestEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiScanResultEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.osplugin.Initializer;
import com.sollevel.receiver.OMEventReceiver;

import java.util.List;

/**
 * Handles wifi scan requests
 * Uses an active and passive event queue to determine wifi scanning frequency
 * Active scans run every 15 secs during persistent scan, otherwise every 60 secs
 * Passive scans run every 15 secs when not in persistent scan
 */
class WifiHandler extends Handler {

	private static String TAG = "OM.WifiHandler";

	private static final int HMSG_POLLING_ACTIVE_SCAN = 0;
	private static final int HMSG_POLLING_PASSIVE_SCAN = 1;
	private static final int INTERVAL_FIFTEEN_SECONDS_MILLIS = 15000;
	private static final int INTERVAL_ONE_MINUTE_MILLIS = 60000;

	private ScreenEventReceiver mScreenReceiver;
	private ScanRequestReceiver mScanRequestReceiver;
	private ScanRequestEndReceiver mScanRequestEndReceiver;
	private Context mContext;
	private long mScanRequestInterval;
	private boolean mIsPersistentScan;

	public WifiHandler(Context aCtx, boolean aIsPersistentScan) {
		mContext = aCtx;
		mIsPersistentScan = aIsPersistentScan;
		// Zero means no requested interval; see isScanIntervalDefined.
		mScanRequestInterval = 0;
		mScreenReceiver = new ScreenEventReceiver();
		mScanRequestReceiver = new ScanRequestReceiver();
        mScanRequestEndReceiver = new ScanRequestEndReceiver();
		WifiStateEventReceiver wsecr = new WifiStateEventReceiver();
		EventCenter.getInstance().subscribe(OMWiFiStateChangeEvent.class, wsecr);
		// The wifi-state subscription is made here and never undone by unregisterEvent, so state
		// changes keep driving scans after unregistering.
		Initializer.getInstance(mContext).registerWifiIntents();
	}

	/**
	 * Unregisters events for wifi scan here.
	 */
	public void unregisterEvent() {
		EventCenter.getInstance().unsubscribe(mScreenReceiver);
		EventCenter.getInstance().unsubscribe(mScanRequestReceiver);
		EventCenter.getInstance().unsubscribe(mScanRequestEndReceiver);
	}

	/**
	 * Register events for wifi here.
	 */
	public void registerEvent() {
		EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenReceiver);
		EventCenter.getInstance().subscribe(OMActiveWiFiScanRequestEvent.class, mScanRequestReceiver);
        EventCenter.getInstance().subscribe(OMActiveWiFiScanEndRequestEvent.class, mScanRequestEndReceiver);
	}

	/**
	 * Queries WifiUtil for the wifi scan results then broadcast a scan result event.
	 */
	private void broadcastScanResultEvent() {
		List<ScanResult> mAvailableSSIDs = WifiUtil.getsInstance(mContext).getScanResult();
		if (mAvailableSSIDs != null) {
			OMWiFiScanResultEvent swe = new OMWiFiScanResultEvent(mAvailableSSIDs);
			EventCenter.getInstance().broadcast(swe);
		}
	}

	/**
	 * Enqueue a new active scan message. There should only be one active scan pending any time
	 * Thus, if there is an existing active scan pending it will be removed then a 
	 * new active scan will be queued.
	 * @param aInterval - desired active scan interval in milliseconds
	 */
	private void enqueueActiveScanMessage(long aInterval) {
		// Removing first keeps a single pending active scan; the new delay counts from now.
		removeActiveScanMessage();
		sendEmptyMessageDelayed(HMSG_POLLING_ACTIVE_SCAN, aInterval);
	}

	/**
	 * Queue new active scan message with interval depending on scan mode.
	 * During persistent scan, interval is 15secs, otherwise 60secs
	 */
	private void enqueueNextActiveScan() {
		if (mIsPersistentScan) {
			enqueueActiveScanMessage(INTERVAL_FIFTEEN_SECONDS_MILLIS);
		} else {
			enqueueActiveScanMessage(INTERVAL_ONE_MINUTE_MILLIS);
		}
	}

	private void scanRequest(long aInterval) {
		startWifiScan();
		// With no requested interval the scan still runs once, and the already queued
		// default-cadence active scan is left untouched.
		if (isScanIntervalDefined()) {
			// Redundant with the removal inside enqueueActiveScanMessage, but harmless; the net
			// effect is exactly one pending active scan.
			removeActiveScanMessage();
			enqueueActiveScanMessage(aInterval);
		}
	}

	/**
	 * Queue new passive scan message with interval of 15secs, unless in persistent scan
	 */
	private void enqueueNextPassiveScan() {
		// Persistent mode relies on 15 s active scans alone, so passive polling is skipped.
		if(!mIsPersistentScan) {
			enqueuePassiveScanMessage(INTERVAL_FIFTEEN_SECONDS_MILLIS);
		}
	}

	/**
	 * Enqueue a passive scan message. This checks for any pending passive scan.
	 * There should only be one passive scan pending any time.
	 * New passive scan is added if no pending passive scan exists
	 * @param aInterval - desired passive scan interval in milliseconds
	 */
	private void enqueuePassiveScanMessage(long aInterval) {
		// Unlike active scans, an existing pending passive scan keeps its original due time rather
		// than being rescheduled.
		if (!hasMessages(HMSG_POLLING_PASSIVE_SCAN)) {
			sendEmptyMessageDelayed(HMSG_POLLING_PASSIVE_SCAN, aInterval);
		}
	}

	/**
	 * Enqueues passive and active scan messages
	 */
	private void enqueueScan() {
		enqueueNextActiveScan();
		enqueueNextPassiveScan();
	}

	/**
	 * Handles Handler message queue
	 * @param aMsg - {@link Message}
	 */
	@Override
	public void handleMessage(Message aMsg) {
		// The base Handler implementation does nothing; any other message code falls through the
		// switch unhandled.
		super.handleMessage(aMsg);
		switch (aMsg.what) {
		case HMSG_POLLING_ACTIVE_SCAN:
			Log.v(TAG, "POLLING_ACTIVE_SCAN");
			startandEnqueueWifiScan(true);
			break;
		case HMSG_POLLING_PASSIVE_SCAN:
			Log.v(TAG, "POLLING_PASSIVE_SCAN");
			startandEnqueueWifiScan(false);
			break;
		}
	}

	/**
	 * Check if there is a pending active message to be executed and removes it if applicable
	 */
	private void removeActiveScanMessage() {
		if (hasMessages(HMSG_POLLING_ACTIVE_SCAN)) {
			Log.i(TAG, "removing active scan message");
			removeMessages(HMSG_POLLING_ACTIVE_SCAN);
		}
	}
	
	/**
	 * removeFutureWifiScans
	 * Clears pending wifi scan messages; during persistent scan
	 * only the passive scan message is removed
	 */
	public void removeFutureWifiScans(){
	    // In persistent scan the active polling survives screen-off and wifi-disable; only the
	    // passive message, which is never queued in this mode, is cleared.
	    if (mIsPersistentScan){
	        removePassiveScanMessage();
        } else
        {
            removeActiveScanMessage();
            removePassiveScanMessage();
        }
	}
	
	/**
	 * removeFutureWifiScans
	 * Clears existing wifi scan messages (active or passive)
	 * @param isActiveScan - boolean
	 */
	private void removeFutureWifiScans(boolean isActiveScan){
	    if (isActiveScan){
	        Log.i(TAG, "removing pending active wifi scan");
	        removeActiveScanMessage();
	    }
	    else{
	        Log.i(TAG, "removing pending passive wifi scan");
	        removePassiveScanMessage();
	    }
	}

	/**
	 * Check if there is a pending passive message to be executed and removes it if applicable
	 */
	private void removePassiveScanMessage() {
		if (hasMessages(HMSG_POLLING_PASSIVE_SCAN)) {
			Log.i(TAG, "removing passive scan message");
			removeMessages(HMSG_POLLING_PASSIVE_SCAN);
		}
	}

	/**
	 * Starts wifi scan request then queue the next scan
	 * If aIsActiveScan is true it removes existing active scan and start and queue a new active scan message.
	 * Otherwise it removes passive scan message, broadcast scan result and queue next passive scan
	 * @param aIsActiveScan - {@link boolean}
	 */
	private void startandEnqueueWifiScan(boolean aIsActiveScan) {
		// When wifi is off nothing is re-queued, so polling stops until a screen-on or
		// wifi-enabled event restarts it.
		if (WifiUtil.getsInstance(mContext).isWifiEnabled()) {
			if (aIsActiveScan) {
				removeActiveScanMessage();
				startWifiScan();
				// The requested interval takes precedence over the persistent/non-persistent
				// defaults, e.g. a 5000 ms request polls every 5 s instead of every 15 or 60 s.
				if (isScanIntervalDefined()) {
					enqueueActiveScanMessage(mScanRequestInterval);
				} else {
					enqueueNextActiveScan();
				}
			} else {
				// Removing first and re-adding via enqueueNextPassiveScan keeps at most one
				// passive message pending.
				removePassiveScanMessage();
				// A passive poll starts no scan; it only republishes whatever results are already
				// held.
				broadcastScanResultEvent();
				enqueueNextPassiveScan();
			}
		} 
	}

	protected void startPeriodicWifiScan() {
		synchronized(this) {
			WifiUtil wifiUtil = WifiUtil.getsInstance(mContext);
			if (wifiUtil.isWifiEnabled()) {
				// Clearing pending scans before enqueueScan avoids stacking duplicates, since
				// passive enqueue skips when one is already pending.
				removeFutureWifiScans();
				startWifiScan();
				enqueueScan();
			}
		}
	}

	private void startWifiScan() {
		WifiUtil wifiUtil = WifiUtil.getsInstance(mContext);
		if (wifiUtil.isWifiEnabled()) {
			if(!wifiUtil.startScan()) {
				Log.e(TAG, "scan request FAILED");
			} else {
				Log.d(TAG, "scan request succeeded");
			}
		} else {
			Log.i(TAG, "wifi is disabled");
		}
	}

	/**
	 * Check if mScanRequestInterval is defined (more than 0)
	 * @return {@link boolean}
	 */
	private boolean isScanIntervalDefined() {
		return mScanRequestInterval>0;
	}

	private void onScreenEvent(boolean isScreenOn) {
		if (isScreenOn) {
			startPeriodicWifiScan();
		} else {
			removeFutureWifiScans();
		}
	}

	/**
	 * Starts or stops wifi scan.
	 * Invoked using wifi state change intent
	 * @param isWiFiEnabled - True if this is a Wifi enable event
	 */
	private void onWiFiStateChange(boolean isWiFiEnabled) {
		if(isWiFiEnabled) {
			startPeriodicWifiScan();
		} else {
			removeFutureWifiScans();
		}
	}

	private class ScanRequestReceiver extends OMEventReceiver<OMActiveWiFiScanRequestEvent> {
		@Override
		public void onEvent(OMActiveWiFiScanRequestEvent aEvent) {
			// Locks this receiver instance, not the enclosing handler, so it does not serialize
			// with startPeriodicWifiScan, which locks the handler.
			synchronized(this) {
				if (aEvent != null) {
					// A positive interval overrides the 15/60 second cadence for active scans;
					// zero or a negative value leaves the default cadence in force.
					mScanRequestInterval = aEvent.getInterval();
					scanRequest(mScanRequestInterval);
					Log.d(TAG, "received scan request for interval: ", mScanRequestInterval, " ms");
				}
			}
		}
	}

    private class ScanRequestEndReceiver extends OMEventReceiver<OMActiveWiFiScanEndRequestEvent> {
        @Override
        public void onEvent(OMActiveWiFiScanEndRequestEvent aEvent) {
            // Locks the receiver instance; clearing the interval makes the next active poll fall
            // back to enqueueNextActiveScan.
            synchronized(this) {
                Log.i(TAG, "received scan request end");
                mScanRequestInterval = 0;
            }
        }
    }
	private class ScreenEventReceiver extends OMEventReceiver<OMScreenEvent> {
		@Override
		public void onEvent(OMScreenEvent aEvent) {
			if (aEvent != null) {
				boolean isScreenOn = aEvent.isScreenOn();
				onScreenEvent(isScreenOn);
			}
		}
	}

	private class WifiStateEventReceiver extends OMEventReceiver<OMWiFiStateChangeEvent> {
		@Override
		public void onEvent(OMWiFiStateChangeEvent aEvent) {
			if (aEvent != null) {
				final int state = aEvent.getCurrentWiFiState();
				// Transitional states such as enabling or disabling are ignored; only the settled
				// states act.
				if (state == WifiManager.WIFI_STATE_ENABLED){
					onWiFiStateChange(true);
				} else if (state == WifiManager.WIFI_STATE_DISABLED){
					onWiFiStateChange(false);
				}
			}
		}
	}
}
