package com.sollevel.conn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMMonthlyOnNetEvent;
import com.sollevel.events.OMOnNetEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Assists in sending the On Net Location. On the relevant GIS authentication
 * responses, the location (latitude, longitude), the ssid and the profile id
 * are broadcast as an OMOnNetEvent; once per month an OMMonthlyOnNetEvent
 * is broadcast as well.
 *    
 * The location is sent for at most 5 distinct access points.
 */

public class NetLocationHelper
{
	private static final String TAG = "OM.NetLocationHelper";

	// Maximum times to send the NetLocation
	private static final int MAX_ONNET_COUNTER = 5;
	
	private static final int HMSG_AUTH_RESULT = 1;
	private static OnNetLocationHandler mHandler = null;
	private static Context mContext = null;	
	private AuthenticatorEventReceiver mAuthenticatorEventReceiver = null;
	private ConnectionFailedEventReceiver mConnectionFailedEventReceiver = null;
	
	/**
	 * Constructor
	 */
	public NetLocationHelper(Context context) {
		mContext = context;
		mHandler = new OnNetLocationHandler();
		mAuthenticatorEventReceiver = new AuthenticatorEventReceiver();
		mConnectionFailedEventReceiver = new ConnectionFailedEventReceiver();
		
		EventCenter.getInstance().subscribe(OMAuthenticatorEvent.class, 
				mAuthenticatorEventReceiver);
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, 
				mConnectionFailedEventReceiver);		
	}
	
	/**
	 * Unregister the Event
	 */
	public void unregisterEvents() {
		EventCenter.getInstance().unsubscribe(mAuthenticatorEventReceiver);
		EventCenter.getInstance().unsubscribe(mConnectionFailedEventReceiver);
	}
	
	/**
	 * Authentication response received ...
	 * @param responseCode
	 */
	private void onAuthNotification(int responseCode) {
		Log.i(TAG, "Received auth response: ", responseCode);
		// response code GIS_LOGIN_AUTH_REJECTED is ignored
		if (ErrorCode.GIS_LOGIN_AUTH_REJECTED != responseCode) {				
			// The code is boxed as an Integer in msg.obj, which handleMessage unboxes.
			Message authResultMsg = Message.obtain(mHandler, HMSG_AUTH_RESULT, responseCode);
			mHandler.sendMessage(authResultMsg); 
		}
	}
	
	/**
	 * Subscriber to receive GIS authentication notifications ...
	 */
	private class AuthenticatorEventReceiver extends OMEventReceiver<OMAuthenticatorEvent> 
	{		
		@Override
		public void onEvent(OMAuthenticatorEvent authEvent) {
			AuthNotification notify = authEvent.getAuthNotification();
			if (notify instanceof GisAuthNotification)
				onAuthNotification(notify.getResponseCode());
		}		
	}
	
	/**
	 * Subscribe to connection failed ...
	 */
	private class ConnectionFailedEventReceiver extends OMEventReceiver<OMConnectionProgressEvent>
	{
		public ConnectionFailedEventReceiver() {}
		
		@Override
		public void onEvent(OMConnectionProgressEvent connEvent) {
			// Only a CONNECTION_FAILED with status code GIS_LOGIN_AUTH_REJECTED is passed on, and
			// onAuthNotification then ignores it.
			if (connEvent.getStatus() == EnumConnectionStatus.CONNECTION_FAILED &&
				connEvent.getStatusCode() == ErrorCode.GIS_LOGIN_AUTH_REJECTED)
				onAuthNotification(connEvent.getStatusCode());
		}		
	}
	
	/**
	 * Handler of the Net location events. 
	 */
	private class OnNetLocationHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HMSG_AUTH_RESULT)
				processAuthNotification((Integer)msg.obj);
		}
		
		private void processAuthNotification(int responseCode) {
			// GIS_ALREADY_LOGGED_IN and GIS_CONNECTION_SUCCESS count as on-net,
			// GIS_CAPTCHA_FAILED_MAX_RETRIES as off-net; any other code is ignored.
			if (responseCode == ErrorCode.GIS_ALREADY_LOGGED_IN || 
				responseCode == ErrorCode.GIS_CONNECTION_SUCCESS) {
				handleOnNet(true);
			} else if (responseCode == ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES) {
				handleOnNet(false);
			}
		}
		
		private void handleOnNet(boolean onNet) {
			if (onNet) {
				String currentCal = getCurrentCal();
				ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
				String lastCal = appPrefs.getLastOnNetSentCal();
				// The month key is like "Jan-24", so at most one monthly event goes out per
				// calendar month; the first on-net of a new month sends it.
				if (!currentCal.equals(lastCal)) {
					Log.i(TAG, "OnNet current cal: ", currentCal, " last GA sent cal: ",
							lastCal);
					OMMonthlyOnNetEvent monthlyOnNetEvent = new OMMonthlyOnNetEvent(currentCal);
					EventCenter.getInstance().broadcast(monthlyOnNetEvent);
					// Stored only after the broadcast, so a failing broadcast leaves the month
					// unsent and it is tried again next time.
					appPrefs.setLastOnNetSentCal(currentCal);
				}
			}
			sendOnNetEvent(onNet);
		}
		
		private String getCurrentCal() {
			// Locale.US keeps the month abbreviation in English whatever the device language, so
			// stored keys compare equal.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("MMM-yy", Locale.US);		
			String formattedDate = sDateFormat.format(new Date());		
			return formattedDate;
		}
		
		private void sendOnNetEvent(boolean onNet) {
			
			ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
			// Counters and address lists are stored apart for on-net and off-net.
			int counter = appPrefs.getOnNetCounter(onNet);
			
			NetworkService nsSvc = NetworkService.getInstance(mContext);
			WiFiNetwork nw = nsSvc.getActiveNetwork() ;
			if (nw == null) {
				Log.i(TAG, "Active network is null. Not sending location info.");
				return;
			}
			
			String onNetSsid = nw.getSSID();
			String accessPointMacAddr = nw.getBSSID();
			
			Log.i(TAG, "OnNetSuccess = " + onNet + ",Counter is: "+counter);
			
			// Once the counter reaches 5, nothing more is sent for that onNet state.
			if (onNetSsid == null || onNetSsid.trim().length() == 0 || 
					counter >= MAX_ONNET_COUNTER)
				return;
			
			String currenOnNetMacAddrs = appPrefs.getOnNetMacAddrs(onNet);
			Log.i(TAG, "OnNet current Accesspoint Mac Addr is: "+accessPointMacAddr+",Mac Addrs in Prefs is: "+currenOnNetMacAddrs);
			if (isRepeatedMacAddr(currenOnNetMacAddrs, accessPointMacAddr))
				return;
			else {
				// send for a new distinct mac address ...
				sendOnNetLocation(onNet, onNetSsid);
				// On the fifth send the stored addresses are cleared instead of appended, while
				// the counter still rises to 5 and blocks later sends.
				if (counter == (MAX_ONNET_COUNTER -1)) {
					// if we are about to send the 5th distinct mac address, remove all stored elem ...
					appPrefs.removeOnNetMacAddrs(onNet);
				} else {
					// append the new mac address ...
					accessPointMacAddr = currenOnNetMacAddrs + " " + accessPointMacAddr;
					appPrefs.setOnNetMacAddrs(onNet, accessPointMacAddr);
				}
				// increment the counter ...
				appPrefs.setOnNetCounter(onNet, ++counter);				
			}			
		}
		
		private void sendOnNetLocation(boolean onNet, String ssid) {
			
			try {
				Config config = Config.getInstance(mContext);
				String profileID = config.getProfileID();
				DataAccumulator dataAccumulator;
				dataAccumulator = DataAccumulator.getInstance();
				OMAccumulator omAccumulator = dataAccumulator.getAccumulator("locationInfo");
				// With no locationInfo accumulator the event carries empty latitude and longitude
				// strings.
				String lat = "", lon = "";
				if (omAccumulator!=null){
					lat = omAccumulator.getValue("latitude");
					lon = omAccumulator.getValue("longitude");
				}
				OMOnNetEvent onNetEvent = new OMOnNetEvent(onNet, ssid, lat, lon, profileID);
				EventCenter.getInstance().broadcast(onNetEvent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}			
		}
		
		// check if the current accesspoint mac address is repeated
		private boolean isRepeatedMacAddr(String currentOnNetMacAddrs, String accessPointMacAddr) {
			boolean status = false;
			// Exact, case-sensitive token match against the space-separated list; empty tokens
			// from a leading space never equal a real address.
			String[] macAddrs = currentOnNetMacAddrs.split(" ");
			for (String macAddr : macAddrs) {
				if (macAddr.equals(accessPointMacAddr)) {
					status = true;
					break;
				}
			}
			return status;
		}
	}
}
