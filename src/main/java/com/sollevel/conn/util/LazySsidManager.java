package com.sollevel.conn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;

/**
 * Class to handle lazy removal of wifi profiles and enforce its expiration and
 * cleanup when lazy timer has reached its max limit.
 * 
 * When the OMPlatform is disconnected (status: DISCONNECTED) from a wifi network,
 * the associated wifi profile becomes a candidate for lazy removal if the network
 * supports authentication, or if it was a user connection to an open network,
 * and a configuration for it exists.
 * 
 * If a later connection attempt to a lazy ssid fails (status: AMION_FAILED) and
 * was not started by the user, the profile is deleted right away.
 * 
 * @see OMConnectionProgressEvent
 * @see ConnectionManagerSM
 */

public class LazySsidManager {

	private static final String TAG = "OM.LazySsidManager";
	
	/**
	 * Lazy profiles expire 9 minutes after the disconnect: 9 * 60 * 1000 = 540000 ms.
	 */
	private static final int LAZY_REMOVAL_PERIOD = (9 * 60 * 1000); // 9 mins
	
	private static final int HMSG_LAZY_CHECK = 1;
	private static final int HMSG_LAZY_REMOVAL = 2;
	private static LazyRemovalHandler mHandler = null;
	private DisconnectEventReceiver mDisconnectEventReceiver = null;
	private static ArrayList<LazySsidInfo> mLazyFlushList = null;
	private static Context sContext = null;
	
	/**
	 * contains ssid info with lazy expiration and connect mode
	 */
	public class LazySsidInfo {
		public String ssid;
		public long expireTime = 0;
		public EnumConnectionMode connectMode = EnumConnectionMode.UNINITIALIZED;
		
		public LazySsidInfo(String ssid, long expireTime, EnumConnectionMode connMode) {
			// A null ssid leaves the entry with no ssid, zero expiry and UNINITIALIZED mode;
			// getLazyInfo skips such entries.
			if (ssid != null) {
				this.ssid = ssid;
				this.expireTime = expireTime;
				this.connectMode = connMode;
			}
		}
		
		@Override
		public String toString() {
			// expireTime is epoch milliseconds, formatted in the device's local time.
			CharSequence tstr = DateFormat.format("yyyy/MM/dd HH:mm:ss", expireTime);
			return "Lazy ssid:" + ssid + " expiration:" + tstr.toString() + " mode:" + connectMode.toString();
		}		
	}
	
	
	/**
	 * Constructor
	 */
	public LazySsidManager(Context context) {
		// The context and the list are static, so constructing a second manager replaces the
		// shared list and drops any entries the earlier one had queued.
		sContext = context;
		mHandler = new LazyRemovalHandler();		
		mLazyFlushList = new ArrayList<LazySsidInfo>();
		mDisconnectEventReceiver = new DisconnectEventReceiver();
		
		// subscribe for connection related updates
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, 
				mDisconnectEventReceiver);
	}
	
	/**
	 * Unregisters from EventCenter (and stops from receiving notifications about
	 * events to which it has subscribed)
	 */
	public void unregisterReceiver() {
		EventCenter.getInstance().unsubscribe(mDisconnectEventReceiver);
	}
	
	/**
	 * Checks if the target ssid is present in the set of "lazy ssids"
	 * 
	 * @param targetSsid
	 * @return the lazy entry found for targetSsid, null otherwise
	 */
	public LazySsidInfo getLazyInfo(String targetSsid) {
		// Matching is exact and case-sensitive; the first entry with the ssid wins, even if it is
		// a duplicate.
		if (targetSsid == null || 
			mLazyFlushList == null || 
			mLazyFlushList.size() <= 0)
			return null;
		
		for (LazySsidInfo lazyInfo : mLazyFlushList) {
			if (lazyInfo.ssid != null && lazyInfo.ssid.equals(targetSsid)) {
				Log.i(TAG, targetSsid, "is in lazy cache");
				return lazyInfo;		// match found
			}			
		}
		return null;		// no match found
	}
	
	/**
	 * commit lazy check and removal check
	 */
	private class LazyRemovalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HMSG_LAZY_CHECK:
				LazySsidCheck lazyCheck = (LazySsidCheck)msg.obj;
				checkLazyRemoval(lazyCheck.wiFiNetwork, lazyCheck.connectionMode);
				break;
			case HMSG_LAZY_REMOVAL:
				flushLazyEntries();
				break;
			}
		}
		
		/**
		 * Every HMSG_LAZY_REMOVAL hands the whole list to the wifi state machine, whatever each
		 * entry's own expireTime is.
		 */
		private void flushLazyEntries() {
			ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(sContext);
			cmSM.getWifiSM().removeConfiguredNetworks(mLazyFlushList);
		}
		
		private void checkLazyRemoval(WiFiNetwork wiFiNetwork, EnumConnectionMode connMode) {
			synchronized (this) {
				// An empty or null ssid is never queued.
				if (wiFiNetwork ==null || StringUtil.isNullOrEmpty(wiFiNetwork.mSsid))
					return;
				
				// Queued only if the profile exists on the device and either the network
				// authenticates or the user connected to an open network.
				if ((wiFiNetwork.supportsAuthentication() ||
					 (connMode == EnumConnectionMode.USER_CONN && !wiFiNetwork.hasSecurity()))
					&& WifiUtil.getsInstance(sContext).isConfigurationExists(wiFiNetwork)) {					
					Log.i(TAG, "queue lazy removal: ", wiFiNetwork.mSsid, "mode:", connMode);
					
					long expireTime = System.currentTimeMillis() + LAZY_REMOVAL_PERIOD;
					LazySsidInfo lazyInfo = new LazySsidInfo(wiFiNetwork.mSsid, expireTime, connMode);					
					// A repeated disconnect from the same ssid adds another entry and another
					// delayed removal.
					mLazyFlushList.add(lazyInfo);
					mHandler.sendEmptyMessageDelayed(HMSG_LAZY_REMOVAL, LAZY_REMOVAL_PERIOD);
				}
			}					
		}		
	}	

	/**
	 * Receiver to handle events that happen during the life of the OM platform (WifiUser).
	 */
	private class DisconnectEventReceiver extends OMEventReceiver<OMConnectionProgressEvent> {	
		@Override
		public void onEvent(OMConnectionProgressEvent connEvent) {
			// Runs on the event thread; the disconnect check is posted to the handler so the list
			// is first touched on the handler's thread.
			if (connEvent == null) return;
			
			connEvent.getNetworkType();
			BaseNetwork baseNetwork = connEvent.getNetwork();		
			if (baseNetwork == null || !(baseNetwork instanceof WiFiNetwork))
				return;
			
			WiFiNetwork wiFiNetwork = (WiFiNetwork)baseNetwork;
			EnumConnectionStatus connStatus = connEvent.getStatus();
			EnumConnectionMode connMode = connEvent.getConnectionMode();
			
			if (connStatus == EnumConnectionStatus.DISCONNECTED) {				
				// check to see if this is a lazy removal case
				LazySsidCheck lazyCheck = new LazySsidCheck(wiFiNetwork, connMode);
				Message lazyCheckMsg = new Message();
				lazyCheckMsg.obj = lazyCheck;
				lazyCheckMsg.what = HMSG_LAZY_CHECK;
				
				mHandler.sendMessage(lazyCheckMsg);				
			}
			else if (connStatus == EnumConnectionStatus.AMION_FAILED) {
				LazySsidInfo lazyInfo = getLazyInfo(wiFiNetwork.mSsid);
				// A failure on a lazy ssid deletes the profile at once unless the user started the
				// attempt; user attempts keep the entry until the timer runs out.
				if (lazyInfo != null && connMode != EnumConnectionMode.USER_CONN) {
					// delete the profile now and drop its lazy entry
					Log.i(TAG, "remove profile:", wiFiNetwork.mSsid);
					ConnectionManagerSM conmanager = ConnectionManagerSM.getInstance(sContext);
					conmanager.delete(wiFiNetwork, false);
					// This removal happens on the event thread, not the handler thread that adds
					// to the list.
					mLazyFlushList.remove(lazyInfo);
				}				
			}
		}
	}
	
	private class LazySsidCheck {
		public final WiFiNetwork wiFiNetwork;
		public final EnumConnectionMode connectionMode;
		
		public LazySsidCheck(WiFiNetwork wiFiNetwork, EnumConnectionMode connMode) {
			this.wiFiNetwork = wiFiNetwork;
			this.connectionMode = connMode;
		}
	}	
}
